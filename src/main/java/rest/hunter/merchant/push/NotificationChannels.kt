/*
 * Registers the four channels the push service posts to, from Android 8.0 on, so it can be called
 * at every start.
 */
package rest.hunter.merchant.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Creates the channels the service posts to; creating an existing channel again changes nothing.
 */
fun ensureNotificationChannels(context: Context) {
  // Notification channels exist only from API 26.
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
  // Without a NotificationManager nothing is created and no error is raised.
  val manager = context.getSystemService(NotificationManager::class.java) ?: return
  listOf(
    NotificationChannel("orders", "Orders", NotificationManager.IMPORTANCE_HIGH),
    NotificationChannel("payments", "Payments", NotificationManager.IMPORTANCE_HIGH),
    NotificationChannel("inbox", "Inbox", NotificationManager.IMPORTANCE_HIGH),
    NotificationChannel("general", "General", NotificationManager.IMPORTANCE_DEFAULT),
  ).forEach(manager::createNotificationChannel)
}
