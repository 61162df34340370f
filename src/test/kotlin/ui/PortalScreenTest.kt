/*
 * Hosts PortalScreen inside MainActivity with a stored session token, and drives its WebView
 * through the shadow WebViewClient and WebChromeClient. The tests check token injection, deep
 * links, back handling, error and offline states, file choosing and teardown. Two shadows stand in
 * for platform behaviour: FileChooserParams.parseResult, and a CookieManager whose flush only
 * counts. showPortal sets content that shows the screen while shown is true; setting it false
 * removes the screen from composition. webView is looked up again on every access, so after a
 * renderer crash it returns the replacement.
 */
package ui

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RoboCookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import app.hunter.web.imageChooserParams
import app.hunter.web.mainFrameRequest
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities
import rest.hunter.merchant.HunterApp
import rest.hunter.merchant.MainActivity

/** The platform's parseResult needs a WebView provider; this follows its rule: the data Uri of an OK result. */
@Implements(WebChromeClient.FileChooserParams::class)
class ShadowFileChooserParams {
    companion object {
        /**
         * The result comes from data.data alone, so an intent that carries only clipData parses to
         * null here.
         */
        @JvmStatic @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
            data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
    }
}

/** Robolectric's cookie manager, counting flushes. */
@Implements(CookieManager::class)
class ShadowFlushCountingCookieManager {
    companion object {
        /**
         * Static across tests, so a test reads a baseline first and compares against it.
         */
        var flushes = 0
        /**
         * One manager instance is returned by every getInstance call; its flush only increments
         * the counter.
         */
        private val manager = object : RoboCookieManager() {
            override fun flush() { flushes++ }
        }

        @JvmStatic @Implementation
        fun getInstance(): CookieManager = manager
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class, ShadowFlushCountingCookieManager::class])
class PortalScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val portal = "https://portal.example/portal"
    /**
     * Compose state, so setting it false recomposes the content without the screen.
     */
    private var shown by mutableStateOf(true)
    /**
     * Searched again on each access, so a replaced WebView is found.
     */
    private val webView get() = find(rule.activity.window.decorView)!!
    private val web get() = shadowOf(webView)
    private val client get() = web.webViewClient

    private fun find(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }

    @Before
    fun showPortal() {
        // The token tok-1 is what the page script is later expected to carry.
        runBlocking { (rule.activity.application as HunterApp).repo.sessionStore.saveSession("tok-1", null) }
        // The MainApp phase: AuthStateContent will call the screen with MainActivity.deepLinkFlow.
        rule.activity.setContent { if (shown) PortalScreen(rule.activity.deepLinkFlow, darkTheme = false) }
        rule.waitForIdle()
    }

    /**
     * Sets the link, waits for the screen to act, and checks that the screen reset the flow to
     * null.
     */
    private fun link(value: String) {
        rule.activity.deepLinkFlow.value = value
        rule.waitForIdle()
        assertNull(rule.activity.deepLinkFlow.value)
    }

    /** The event last handed to window.__hunterEmit. */
    private fun event() = JSONObject(
        JSONArray("[" + web.lastEvaluatedJavascript.substringAfter("__hunterEmit(").removeSuffix(")") + "]").getString(0),
    )

    /**
     * A main-frame request with gesture false, used to report an error for the portal itself.
     */
    private fun request(url: String) = mainFrameRequest(url, gesture = false)

    @Test
    fun firstLoadDeepLinksAndPushPermission() {
        assertTrue(webView.isAttachedToWindow)
        assertEquals(portal, web.lastLoadedUrl)
        client.onPageStarted(webView, portal, null)
        // When a page starts, the injected script carries the stored token.
        assertTrue(web.lastEvaluatedJavascript.contains("T = \"tok-1\""))

        // Before the first page finishes, a link is loaded as a URL.
        link("order:42")
        assertEquals("$portal/orders/42", web.lastLoadedUrl)

        client.onPageFinished(webView, "$portal/orders/42")
        rule.waitForIdle()
        // Once loaded, notifications are asked for and the answer reaches the page.
        val asked = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        rule.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // After the first page finishes, the screen asks for POST_NOTIFICATIONS, and the grant
        // reaches the page as a PUSH_PERMISSION event.
        assertEquals("PUSH_PERMISSION" to true, event().getString("type") to event().getBoolean("granted"))

        link("order:42")
        // Once a page has loaded, the same link is emitted to the page as NAVIGATE, and the loaded
        // URL stays the same.
        assertEquals("NAVIGATE" to "/portal/orders/42", event().getString("type") to event().getString("path"))
        assertEquals("$portal/orders/42", web.lastLoadedUrl)

        webView.loadUrl("$portal/inbox?c=9")
        // chat: with an empty id loads the plain inbox, dropping the query, and emits nothing, so
        // the last event is still the earlier NAVIGATE.
        link("chat:")
        assertEquals("$portal/inbox", web.lastLoadedUrl)
        assertEquals("NAVIGATE" to "/portal/orders/42", event().getString("type") to event().getString("path"))
    }

    @Test
    fun backGoesToThePageThenHistoryThenPortalThenHome() {
        // Presses back, checks that the page's __hunterBack hook was asked, and answers with
        // pageResult.
        val answer = { pageResult: String ->
            rule.activity.onBackPressedDispatcher.onBackPressed()
            assertEquals("window.__hunterBack?window.__hunterBack():false", web.lastEvaluatedJavascript)
            web.lastEvaluatedJavascriptCallback.onReceiveValue(pageResult)
        }
        webView.loadUrl("$portal/orders/42")
        // A dialog was open: the page closed it.
        answer("true")
        // true means the page handled back itself, so there is no goBack and no new load.
        assertEquals(0 to "$portal/orders/42", web.goBackInvocations to web.lastLoadedUrl)
        web.setCanGoBack(true)
        answer("false")
        // false with history goes back in the WebView.
        assertEquals(1, web.goBackInvocations)
        web.setCanGoBack(false)
        answer("false")
        // false with no history, away from the portal root, loads the portal root.
        assertEquals(portal, web.lastLoadedUrl)
        assertFalse(shadowOf(rule.activity).isTaskMovedToBack)
        answer("false")
        // false at the portal root moves the task to the back.
        assertTrue(shadowOf(rule.activity).isTaskMovedToBack)
    }

    @Test
    fun mainFrameErrorShowsTheOverlayAndTryAgainReloads() {
        val unavailable = WebResourceResponse("text/html", "utf-8", 503, "Service Unavailable", emptyMap(), null)
        // An HTTP error for the main frame shows the error overlay with its status code.
        client.onReceivedHttpError(webView, request(portal), unavailable)
        rule.onNodeWithText("HTTP 503").assertIsDisplayed()
        rule.onNodeWithText("Try again").performClick()
        rule.onNodeWithText("HTTP 503").assertDoesNotExist()
        // Try again hides the overlay and reloads once.
        assertEquals(1, web.reloadInvocations)
    }

    @Test
    fun offlineBannerWhileThePageIsUpRetriesUntilTheNetworkIsBack() {
        val manager = rule.activity.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        // Robolectric's default network has no internet capability: give it one.
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        connectivity.setNetworkCapabilities(manager.activeNetwork, internet)
        // Matches the indeterminate spinner shown while a page is loading.
        val spinner = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        // finish false leaves the page started but not finished.
        val load = { finish: Boolean ->
            client.onPageStarted(webView, portal, null)
            if (finish) client.onPageFinished(webView, portal)
            rule.waitForIdle()
        }
        load(true)
        rule.onNodeWithText("You're offline").assertDoesNotExist()
        // With the default network inactive, the next load counts as offline.
        connectivity.setDefaultNetworkActive(false)
        load(true)
        // The page stays: the banner, not the error overlay with its "Try again".
        rule.onNodeWithText("You're offline").assertIsDisplayed()
        rule.onNodeWithText("Try again").assertDoesNotExist()
        assertTrue(webView.isAttachedToWindow)

        rule.onNodeWithText("Retry").performClick()
        // Retry reloads once.
        assertEquals(1, web.reloadInvocations)
        load(false)
        // While the reload runs, the spinner replaces the Retry button.
        rule.onNode(spinner).assertIsDisplayed()
        rule.onNodeWithText("Retry").assertDoesNotExist()

        connectivity.setDefaultNetworkActive(true)
        client.onPageFinished(webView, portal)
        rule.waitForIdle()
        // With the network back and the page finished, the banner and the spinner both go away.
        rule.onNodeWithText("You're offline").assertDoesNotExist()
        rule.onNode(spinner).assertDoesNotExist()
    }

    @Test
    fun fileChooserResultsReachThePage() {
        // Image chooser parameters taken from the app's web package.
        val params = imageChooserParams()
        val picked = mutableListOf<List<Uri>?>()
        // Opens the chooser, which must accept the callback, then returns the given result for the
        // intent the activity started.
        val choose = { resultCode: Int, data: Intent? ->
            assertTrue(web.webChromeClient.onShowFileChooser(webView, { picked += it?.toList() }, params))
            shadowOf(rule.activity).receiveResult(shadowOf(rule.activity).nextStartedActivityForResult.intent, resultCode, data)
        }
        val (a, b) = Uri.parse("content://media/1") to Uri.parse("content://media/2")
        // Two picked Uris arrive through clipData.
        choose(Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri(null, a).apply { addItem(ClipData.Item(b)) } })
        choose(Activity.RESULT_CANCELED, null)
        // One callback per choice: both Uris for OK, null for a cancel.
        assertEquals(listOf(listOf(a, b), null), picked)
    }

    @Test
    fun pauseRendererCrashAndLeaving() {
        // Baseline for the static flush counter.
        val flushes = ShadowFlushCountingCookieManager.flushes
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        // Dropping to STARTED pauses the WebView and flushes cookies once.
        assertTrue(web.wasOnPauseCalled())
        assertEquals(flushes + 1, ShadowFlushCountingCookieManager.flushes)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)

        // A crashed renderer's WebView is replaced, and the replacement is what the screen shows.
        val crashed = webView
        // Reports the renderer as gone.
        client.onRenderProcessGone(crashed, null)
        rule.waitForIdle()
        assertNotSame(crashed, webView)
        assertTrue(webView.isAttachedToWindow)

        val shown = webView
        val connectivity = shadowOf(rule.activity.getSystemService(ConnectivityManager::class.java))
        // One network callback is registered while the screen is shown.
        assertEquals(1, connectivity.networkCallbacks.size)
        // this.shown is the state flag; the local shown holds the WebView that is being removed.
        this.shown = false
        rule.waitForIdle()
        assertTrue(shadowOf(shown).wasDestroyCalled())
        // Leaving composition destroys the WebView and unregisters the network callback.
        assertTrue(connectivity.networkCallbacks.isEmpty())
    }
}
