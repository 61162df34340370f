/*
 * Reroutes a popup's first navigation. A portal URL under /portal loads in the main WebView, and
 * any other non-blob URL opens outside the app. The popup then goes to about:blank. The flag makes
 * this happen once, since both onPageStarted and shouldOverrideUrlLoading can report the same
 * navigation.
 */
package app.hunter.web

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class PortalWebViewClient(private val host: HunterWebView) : WebViewClient() {

    private var handledCreateWindow = false

    fun handleNavigation(view: WebView, parsed: Uri) {
        if (handledCreateWindow) return
        handledCreateWindow = true
        val path = parsed.path.orEmpty()
        if (PortalUrls.isPortalUri(parsed) && path.startsWith("/portal")) {
            host.webView.loadUrl(parsed.toString())
        } else if (parsed.scheme != "blob") {
            // blob: URLs are ignored; any other non-portal URL is opened outside the app.
            host.openExternalUrl(parsed)
        }
        // Posting delays the blank load until the current callback returns; about:blank is skipped
        // in onPageStarted.
        view.post { view.loadUrl("about:blank") }
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        if (url != null && url != "about:blank") handleNavigation(view, Uri.parse(url))
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        handleNavigation(view, request.url)
        return true
    }
}
