/*
 * Turns each incoming FCM message into an optional system notification and an in-app
 * NotificationEvent, and sends refreshed tokens to the backend. onMessageReceived reads title,
 * body and channel from the notification block first, then from the data map. It posts a
 * notification only when permission is already held, routing it to one of four channels. The deep
 * link travels as an extra on a MainActivity intent. The event reaches HunterApp.events whether or
 * not a notification was shown.
 */
package rest.hunter.merchant.push

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import rest.hunter.merchant.HunterApp
import rest.hunter.merchant.MainActivity

/**
 * Builds system notifications and fans out a [NotificationEvent] from FCM payloads.
 */
class HunterMessagingService : FirebaseMessagingService() {
  /**
   * SupervisorJob keeps one failed launch from cancelling the scope for later token registrations.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  override fun onMessageReceived(message: RemoteMessage) {
    val data = message.data

    val type = data["type"]
    val title = message.notification?.title ?: data["title"] ?: "Hunter"
    val body = message.notification?.body ?: data["body"] ?: ""
    // A non-empty deepLink wins; otherwise orderId 42 gives "order:42", then conversationId c7
    // gives "chat:c7"; with none of these it stays null.
    val deepLink = (data["deepLink"]?.takeIf { it.isNotEmpty() })
      ?: data["orderId"]?.let { "order:$it" }
      ?: data["conversationId"]?.let { "chat:$it" }

    val channelId = message.notification?.channelId ?: data["channelId"]
    // Derived from a stable key, so a resend with the same notificationId replaces the earlier
    // notification; it doubles as the PendingIntent request code, keeping each notification's
    // intent separate.
    val notificationId = (data["notificationId"] ?: message.messageId ?: (title + body)).hashCode()

    // System notification only when permission already granted — we don't prompt from a
    // background FCM callback.
    val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
      ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
      PackageManager.PERMISSION_GRANTED
    // Below Android 13 there is no runtime notification permission, so granted is true there.
    if (granted) {
      ensureNotificationChannels(this)
      val nm = NotificationManagerCompat.from(this)
      // Known channel ids pass through; anything else, null included, is inferred from type by
      // substring, payment checked before order, so "order_payment" lands in payments.
      val resolvedChannel = when (channelId) {
        "orders","payments","inbox","general" -> channelId!!
        else -> when {
          type?.lowercase()?.contains("payment") == true -> "payments"
          type?.lowercase()?.contains("order") == true -> "orders"
          type?.lowercase()?.contains("chat") == true || type?.lowercase()?.contains("ticket") == true || type?.lowercase()?.contains("inbox") == true -> "inbox"
          else -> "general"
        }
      }
      val intent = Intent(this, MainActivity::class.java).apply {
        // SINGLE_TOP hands the intent to an already running MainActivity instead of stacking
        // another copy.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        if (!deepLink.isNullOrEmpty()) putExtra("deepLink", deepLink)
      }
      // FLAG_UPDATE_CURRENT replaces the deepLink extra when a request code is reused.
      val pi = PendingIntent.getActivity(
        this, notificationId, intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )
      val notification: Notification = NotificationCompat.Builder(this, resolvedChannel)
        .setSmallIcon(rest.hunter.merchant.R.drawable.ic_notification)
        .setColor(ContextCompat.getColor(this, rest.hunter.merchant.R.color.brand))
        .setContentTitle(title)
        .setContentText(body)
        .setStyle(NotificationCompat.BigTextStyle().bigText(body))
        .setAutoCancel(true)
        .setContentIntent(pi)
        .setCategory(if (resolvedChannel == "inbox") NotificationCompat.CATEGORY_MESSAGE else NotificationCompat.CATEGORY_STATUS)
        .setPriority(
          if (resolvedChannel in listOf("orders","payments","inbox"))
            NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT,
        )
        .build()
      // Permission can be revoked between the check and this call; swallowing the exception lets
      // the in-app event below still be emitted.
      try { nm.notify(notificationId, notification) } catch (_: SecurityException) {}
    }

    // Fan out to in-app listeners.
    (application as HunterApp).events.tryEmit(NotificationEvent(type, deepLink))
  }

  override fun onNewToken(token: String) {
    val app = application as HunterApp
    // Runs on the IO scope; registerDeviceToken lets failures go.
    scope.launch { registerDeviceToken(app, token) }
  }
}

/**
 * Registers a new FCM token with the backend. Signed out or offline the call fails and is let go: the
 * portal's requestPushToken registers the token again after sign-in.
 */
internal suspend fun registerDeviceToken(app: HunterApp, token: String) {
  // runCatching drops every exception, network and auth failures included, so none reaches the
  // scope.
  runCatching { app.repo.registerDeviceToken(token) }
}
