package app.hunter.web

import android.webkit.JavascriptInterface

internal class JsBridge(private val host: HunterWebView) {
    @JavascriptInterface
    fun postMessage(json: String) {
        // JavascriptInterface methods run on a WebView background thread, so handling moves to the
        // UI thread.
        host.activity.runOnUiThread { host.handleBridgeMessage(json) }
    }
}
