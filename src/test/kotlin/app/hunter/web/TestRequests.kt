package app.hunter.web

import android.net.Uri
import android.webkit.WebResourceRequest

/** A main-frame GET of [url], as the WebView hands it to its client. */
fun mainFrameRequest(url: String, gesture: Boolean) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = gesture
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
