package app.hunter.web

import android.net.Uri
import android.webkit.ValueCallback

/**
 * Receives the page's answer to a Back press. When the page did not consume it ("true"), goes
 * back in the WebView history if possible; otherwise loads /portal, and only when already on
 * /portal hands off to `onPortal`.
 */
class BackNavigationCallback(private val host: HunterWebView, private val onPortal: () -> Unit) : ValueCallback<String> {
    override fun onReceiveValue(result: String?) {
        if (result == "true") return
        if (host.webView.canGoBack()) {
            host.webView.goBack()
            return
        }
        val path = Uri.parse(host.webView.url.orEmpty()).path
        // A trailing slash is trimmed so "/portal/" also counts as the portal; a blank URL gives a
        // null path and loads /portal.
        if (path?.trimEnd('/') != "/portal") host.webView.loadUrl(PortalUrls.toAbsoluteUrl("/portal")) else onPortal()
    }
}
