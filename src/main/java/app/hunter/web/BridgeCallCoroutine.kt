/*
 * Handles one bridge call from the page by method name and answers it through resolveJsCall under
 * the same requestId. Fire-and-forget methods answer null. Actions that can fail answer an
 * ok/reason object built by resultWithReason, and getDeviceState answers a state object. Anything
 * thrown inside the dispatch becomes {ok:false, reason:"unavailable"}.
 */
package app.hunter.web

import android.util.Log
import androidx.core.app.NotificationManagerCompat
import org.json.JSONObject

internal suspend fun handleBridgeCall(host: HunterWebView, requestId: Int, method: String, args: JSONObject) {
    val result = runCatching {
        when (method) {
            "notifySignOut" -> {
                // The page gets its answer before the session is cleared. The return leaves the
                // whole function, since runCatching is inline, so the call is not resolved a
                // second time below.
                HunterWebView.resolveJsCall(host, requestId, null)
                host.clearSessionData()
                return
            }
            "notifyAuth" -> {
                val token = args.optString("token")
                // A blank token, or the token already stored, is ignored, so repeated notifyAuth
                // calls do not re-save the session or re-inject the start script.
                if (!token.isBlank() && token != host.sessionStore.sessionToken) {
                    host.sessionStore.saveSession(token, null)
                    host.injectDocumentStartScript()
                }
                null
            }
            "requestPushToken" -> {
                host.registerForPush()
                null
            }
            "openNotificationSettings" -> {
                HunterWebView.openNotificationSettings(host)
                null
            }
            "getDeviceState" -> {
                val state = BiometricAuth.state(host.activity)
                JSONObject()
                    .put("platform", "android")
                    .put("biometricAvailable", state.available)
                    .put("biometricEnrolled", state.enrolled)
                    .put("biometricEnabled", state.enrolled && host.sessionStore.isBiometricEnabled())
                    .put("pushPermissionGranted", NotificationManagerCompat.from(host.activity).areNotificationsEnabled())
            }
            "enableBiometric" -> {
                val reason = BiometricAuth.prompt(host.activity, "Turn on biometric unlock", "Confirm it's you to protect Hunter")
                // prompt returns null on success, and only then is the biometric flag turned on.
                if (reason == null) host.sessionStore.setBiometricEnabled(true)
                resultWithReason(reason)
            }
            "disableBiometric" -> {
                host.sessionStore.setBiometricEnabled(false)
                JSONObject().put("ok", true)
            }
            "printHtml" -> {
                val html = args.optString("html")
                val name = args.optString("name", "Hunter label")
                // These sizes are used when the page omits widthMm or heightMm.
                val widthMm = args.optDouble("widthMm", 101.6)
                val heightMm = args.optDouble("heightMm", 152.4)
                val reason = HtmlPrinter.printHtmlDocument(host.activity, html, name, widthMm, heightMm)
                resultWithReason(reason)
            }
            else -> null
        }
    }.getOrElse {
        // Only a generic reason reaches the page; the exception message goes to the log.
        Log.w("HunterWeb", "bridge $method failed: ${it.message}")
        JSONObject().put("ok", false).put("reason", "unavailable")
    }
    HunterWebView.resolveJsCall(host, requestId, result)
}

/**
 * A null reason gives {"ok":true}; a reason "x" gives {"ok":false,"reason":"x"}.
 */
private fun resultWithReason(reason: String?): JSONObject {
    val obj = JSONObject().put("ok", reason == null)
    if (reason != null) obj.put("reason", reason)
    return obj
}
