package app.hunter.web

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import org.json.JSONObject

/**
 * Callbacks bound to a [HunterWebView]; [kind] selects which one:
 * 0 file chooser result, 1 media permission result, 2 push permission result,
 * otherwise the view factory that detaches the web view from any previous parent.
 */
class WebCallback(private val host: HunterWebView, private val kind: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            val result = arg as ActivityResult
            val callback = host.fileChooserCallback
            if (callback != null) {
                // Cleared before delivery so a repeated result cannot answer the same request
                // twice.
                host.fileChooserCallback = null
                val resultCode = result.resultCode
                val data = result.data
                var uris: Array<Uri>? = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                // Multiple selections arrive as ClipData instead of a single data Uri
                if (uris == null && resultCode == Activity.RESULT_OK && data?.clipData != null) {
                    val clipData = data.clipData!!
                    uris = Array(clipData.itemCount) { clipData.getItemAt(it).uri }
                }
                // A null array on cancel is still delivered, which ends the pending chooser
                // request.
                callback.onReceiveValue(uris)
            }
            Unit
        }
        1 -> {
            val request = host.pendingPermissionRequest
            if (request != null) {
                host.grantMediaPermissions(request)
            }
            // Cleared on every result so a stale request is never granted later.
            host.pendingPermissionRequest = null
            Unit
        }
        2 -> {
            val granted = arg as Boolean
            val payload = JSONObject().put("granted", granted)
            // Sent for both outcomes; push registration happens only when granted.
            host.emitEvent("PUSH_PERMISSION", payload)
            if (granted) {
                host.registerForPush()
            }
            Unit
        }
        else -> {
            val view = host.webView
            (view.parent as? ViewGroup)?.removeView(view)
            view
        }
    }
}
