package app.hunter.web

import android.net.Uri
import android.webkit.JavascriptInterface

internal class JsBridge(private val host: HunterWebView) {
    @JavascriptInterface
    fun postMessage(json: String) {
        // JavascriptInterface methods run on a WebView background thread, so handling moves to the
        // UI thread. As with the message listener, only a portal page reaches the bridge.
        host.activity.runOnUiThread {
            if (PortalUrls.isPortalUri(host.webView.url?.let(Uri::parse))) host.handleBridgeMessage(json)
        }
    }
}
