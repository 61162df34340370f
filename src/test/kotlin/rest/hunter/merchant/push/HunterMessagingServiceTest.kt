/*
 * Feeds FCM RemoteMessage data straight into HunterMessagingService.onMessageReceived and
 * onNewToken. It checks what reaches the shadow NotificationManager, the app's events flow and the
 * BackendStandIn. receive grants the notification permission, takes a snapshot of the
 * notifications already posted, delivers the data map and returns the first new notification. That
 * way each row of a table test sees only its own posting. Rows carry distinct notificationId
 * values, because a repeated id replaces the earlier notification.
 */
package rest.hunter.merchant.push

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rest.hunter.merchant.HunterApp
import rest.hunter.merchant.MainActivity
import app.network.PreferencesKeys
import app.network.store
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class HunterMessagingServiceTest {
    private val app = ApplicationProvider.getApplicationContext<HunterApp>()
    /**
     * Built and created through Robolectric once per test instance, so its onCreate has run before
     * any message arrives.
     */
    private val service = Robolectric.buildService(HunterMessagingService::class.java).create().get()
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    private val backend = BackendStandIn()

    @After
    fun stop() = backend.close()

    private fun receive(vararg data: Pair<String, String>): Notification? {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Snapshot of the notifications already posted; the result below is null when nothing new
        // was posted.
        val before = shadowOf(manager).allNotifications.toSet()
        service.onMessageReceived(RemoteMessage.Builder("hunter@fcm").setData(mapOf(*data)).build())
        return shadowOf(manager).allNotifications.firstOrNull { it !in before }
    }

    @Test
    fun messagesLandOnTheirChannels() {
        val cases = listOf(
            listOf("type" to "payment_received") to "payments",
            listOf("type" to "order_payment") to "payments",
            listOf("type" to "order") to "orders",
            listOf("type" to "chat") to "inbox",
            listOf("type" to "ticket") to "inbox",
            listOf("type" to "inbox") to "inbox",
            listOf("type" to "promo") to "general",
            listOf("type" to "order", "channelId" to "general") to "general",
            listOf("type" to "promo", "channelId" to "unknown") to "general",
        )
        // The message type picks the channel, and a known channelId overrides it; for example,
        // order with channelId general lands on general, while the unknown channelId falls back to
        // general. data.toString() names the failing row.
        cases.forEachIndexed { i, (data, channel) ->
            val posted = receive(*data.toTypedArray(), "notificationId" to "n$i")!!
            assertEquals(data.toString(), channel, posted.channelId)
            val high = channel != "general"
            // Every channel except general posts at high priority; inbox rows get the message
            // category and all others the status category.
            assertEquals(data.toString(), if (high) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT, posted.priority)
            assertEquals(data.toString(), if (channel == "inbox") Notification.CATEGORY_MESSAGE else Notification.CATEGORY_STATUS, posted.category)
        }
        // The channels themselves carry matching importance: high for orders, default for general.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("orders").importance)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("general").importance)
    }

    @Test
    fun theContentIntentOpensMainActivityWithTheDeepLink() {
        val cases = listOf(
            listOf("deepLink" to "billing", "orderId" to "7") to "billing",
            listOf("orderId" to "42", "conversationId" to "c1") to "order:42",
            listOf("conversationId" to "c1") to "chat:c1",
            listOf("deepLink" to "", "orderId" to "9") to "order:9",
        )
        // An explicit deepLink wins. Otherwise orderId gives order:<id>, even alongside a
        // conversationId, and a conversationId alone gives chat:<id>. An empty deepLink counts as
        // absent, so 9 gives order:9.
        cases.forEachIndexed { i, (data, link) ->
            val intent = shadowOf(receive(*data.toTypedArray(), "notificationId" to "d$i")!!.contentIntent).savedIntent
            // The content intent targets MainActivity.
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            assertEquals(link, intent.getStringExtra("deepLink"))
        }
    }

    @Test
    fun theSameNotificationIdReplacesAndOthersStack() {
        receive("title" to "Order 1", "notificationId" to "same")
        receive("title" to "Order 1 paid", "notificationId" to "same")
        receive("title" to "Order 2", "notificationId" to "other")
        val titles = shadowOf(manager).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }
        // Sorted so the check does not depend on posting order; two titles prove that the second
        // same-id post replaced the first.
        assertEquals(listOf("Order 1 paid", "Order 2"), titles.sortedBy { it })
    }

    @Test
    fun withoutPermissionNothingIsPostedButTheEventIsEmitted() = runBlocking {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // UNDISPATCHED runs the collector up to its first suspension right away, so it is
        // listening before the message is delivered.
        val event = async(start = CoroutineStart.UNDISPATCHED) { app.events.first() }
        service.onMessageReceived(RemoteMessage.Builder("hunter@fcm").setData(mapOf("type" to "order", "orderId" to "5")).build())
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        // The event still carries the type and the derived link order:5.
        assertEquals(NotificationEvent("order", "order:5"), withTimeout(5_000) { event.await() })
    }

    @Test
    fun aNewTokenIsRegisteredForTheSignedInSession() = runBlocking {
        backend.addAccount("Shop", "push@shop.test", "secret1")
        app.repo.sessionStore.setBaseUrl(backend.url)
        val session = app.repo.login("push@shop.test", "secret1").sessionToken
        service.onNewToken("fcm-new")
        // Registration is asynchronous, so this polls every 20 ms for up to 5 s.
        withTimeout(5_000) { while (backend.deviceTokens[session].isNullOrEmpty()) delay(20) }
        // single requires exactly one registration for the session.
        val sent = backend.deviceTokens.getValue(session).single()
        assertEquals("fcm-new" to "android", sent.token to sent.platform)
    }

    @Test
    fun aNewTokenWhileSignedOutOrOfflineEndsNothingAndStoresNothing() = runBlocking {
        val uncaught = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Collects exceptions thrown on any thread, since a failing background registration would
        // not otherwise fail the test.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(uncaught) { uncaught += e } }
        try {
            app.repo.sessionStore.setBaseUrl(backend.url)
            service.onNewToken("fcm-signed-out")
            withTimeout(5_000) { while ("/api/v1/device-tokens" !in synchronized(backend) { backend.calls.toList() }) delay(20) }
            val offline = BackendStandIn()
            app.repo.sessionStore.setBaseUrl(offline.url)
            offline.close()
            service.onNewToken("fcm-offline")
            // Gives the offline attempt a second to fail before checking.
            delay(1_000)
            assertEquals(emptyList<Throwable>(), synchronized(uncaught) { uncaught.toList() })
            // Neither token was written to DEVICE_TOKEN.
            assertNull(app.store.data.first()[PreferencesKeys.DEVICE_TOKEN])
        } finally {
            // Restores the previous handler even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
