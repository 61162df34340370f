/*
 * Fetches the messaging token, then tries to register it with the repository and emits PUSH_TOKEN
 * to the page. It stops quietly if no token is obtained, and a failed registration does not stop
 * the event.
 */
package app.hunter.web

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

internal suspend fun sendPushToken(host: HunterWebView) {
    val token = runCatching { FirebaseMessaging.getInstance().token.await() }.getOrNull() ?: return
    runCatching { host.sessionStore.context.repo.registerDeviceToken(token) }
    val event = JSONObject()
        .put("token", token)
        .put("platform", "android")
    host.emitEvent("PUSH_TOKEN", event)
}
