/*
 * Serves WebView chrome events for the portal: popup windows, web permission requests, load
 * progress and file pickers. Each popup gets its own PortalWebViewClient, which reroutes the
 * popup's navigation rather than showing it. The file chooser keeps the page's callback in
 * host.fileChooserCallback and starts host.fileChooserLauncher, clearing the callback again on any
 * path that fails to launch.
 */
package app.hunter.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class PortalChromeClient(private val host: HunterWebView) : WebChromeClient() {

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // The popup is only handed to the transport and is not added to any layout here.
        val popup = WebView(host.activity)
        popup.webViewClient = PortalWebViewClient(host)
        (resultMsg.obj as? WebView.WebViewTransport)?.webView = popup
        resultMsg.sendToTarget()
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        host.activity.runOnUiThread { HunterWebView.onWebPermissionRequest(host, request) }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        host.loadProgress.intValue = newProgress
        // Reaching 100 percent ends the host's loading state.
        if (newProgress >= 100) host.setPageLoading(false)
    }

    override fun onShowFileChooser(view: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        // An earlier pending callback is answered with null before it is replaced, so no chooser
        // request is left open.
        host.fileChooserCallback?.onReceiveValue(null)
        host.fileChooserCallback = filePathCallback
        val launcher = host.fileChooserLauncher ?: run {
            host.fileChooserCallback = null
            return false
        }
        // If createIntent throws or returns null, a picker for any content type is used instead.
        val intent = (runCatching { fileChooserParams.createIntent() }.getOrNull() ?: Intent(Intent.ACTION_GET_CONTENT).setType("*/*")).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            if (fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        }
        return try {
            launcher.launch(Intent.createChooser(intent, fileChooserParams.title ?: "Choose a file"))
            true
        } catch (e: ActivityNotFoundException) {
            // Returning false after clearing the callback tells WebView that no chooser was shown.
            host.fileChooserCallback = null
            false
        }
    }
}
