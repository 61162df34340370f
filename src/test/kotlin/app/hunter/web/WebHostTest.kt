/*
 * Robolectric tests of HunterWebView, the host that wraps a WebView with a JavaScript bridge, a
 * WebViewClient and a chrome client. Each test builds a fresh host over MainActivity after
 * clearing the session and turning biometric unlock off. Tests drive the host in three ways:
 * posting JSON to the HunterNative interface, calling handleBridgeMessage directly, or invoking
 * client callbacks. They then check the shadow WebView's last loaded URL and evaluated script, the
 * activities started and the session store. Bridge calls are answered asynchronously by evaluating
 * window.__hunterResolve with the call id, so `call` polls the last evaluated script for that id.
 * Work still queued on the main looper is run after each test.
 */
package app.hunter.web

import android.Manifest
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebResourceResponse
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowNetwork
import rest.hunter.merchant.HunterApp
import rest.hunter.merchant.MainActivity

@RunWith(RobolectricTestRunner::class)
class WebHostTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own set-up activity and
     * store reference.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val store = (activity.application as HunterApp).repo.sessionStore
    /**
     * Assigned in createHost. web and client read through this host's WebView shadow each time
     * they are used.
     */
    private lateinit var host: HunterWebView
    private val web get() = shadowOf(host.webView)
    private val client get() = web.webViewClient as HunterWebViewClient
    /**
     * Incremented for every bridge call, so each answer can be matched by its id prefix.
     */
    private var seq = 0

    /**
     * Runs what the test left queued on the main looper (Compose's snapshot notifications among
     * it); a queue cleared between tests would leave later Compose tests never idle.
     */
    @After
    fun drainMainLooper() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun createHost() {
        // Starts every test signed out with biometric unlock off, so the flag and token assertions
        // begin from a known state.
        runBlocking { store.clearSession(); store.setBiometricEnabled(false) }
        host = HunterWebView(activity, activity.lifecycleScope, darkTheme = true, initialPath = "")
    }

    /**
     * Polls with a five-second deadline, running main-looper work between checks so posted answers
     * and main-dispatcher coroutines can progress. The short sleeps give work on other threads
     * time to finish.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Posts a bridge call as the page's shim does and returns what __hunterResolve receives ("" = null). */
    private fun call(method: String, args: String = "{}", whilePending: () -> Unit = {}): String {
        val id = ++seq
        val bridge = web.getJavascriptInterface("HunterNative") as JsBridge
        // Same shape as the page's messages: kind "call", the id, the method name and the argument
        // object.
        bridge.postMessage("""{"k":"call","id":$id,"m":"$method","a":$args}""")
        // Runs after posting and before waiting, so a test can answer a prompt that the call is
        // blocked on.
        whilePending()
        val prefix = "window.__hunterResolve&&window.__hunterResolve($id,"
        waitUntil { web.lastEvaluatedJavascript?.startsWith(prefix) == true }
        // The text after the id is a JSON literal. Wrapping it in brackets parses it as a
        // one-element array, and getString(0) returns a string as is or an object as its JSON
        // text. For example, resolve(3,{"ok":true}) yields {"ok":true}.
        return JSONArray("[" + web.lastEvaluatedJavascript.removePrefix(prefix).removeSuffix(")") + "]").getString(0)
    }

    private fun biometricFlag() = runBlocking { store.isBiometricEnabled() }

    private fun request(url: String) = mainFrameRequest(url, gesture = true)

    @Test
    fun bridgeMethodsResolveThroughHunterResolve() {
        // With an empty initial path, the host loads the portal root when it is constructed.
        assertEquals("https://portal.example/portal", web.lastLoadedUrl)
        // Biometrics report as usable, so getDeviceState shows them both available and enrolled.
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        assertEquals(
            """{"platform":"android","biometricAvailable":true,"biometricEnrolled":true,"biometricEnabled":false,"pushPermissionGranted":true}""",
            call("getDeviceState"),
        )

        // enableBiometric stays pending until a prompt is shown and answered. A user cancel
        // resolves with reason "cancel" and leaves the flag off; success stores it.
        val prompted = { waitUntil { ShadowBiometricPrompt.getCurrentPrompt() != null } }
        assertEquals("""{"ok":false,"reason":"cancel"}""", call("enableBiometric") {
            prompted()
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "x")
        })
        assertFalse(biometricFlag())
        assertEquals("""{"ok":true}""", call("enableBiometric") {
            prompted()
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        })
        assertTrue(biometricFlag())
        assertTrue(JSONObject(call("getDeviceState")).getBoolean("biometricEnabled"))
        // Disabling needs no prompt and clears the stored flag.
        assertEquals("""{"ok":true}""", call("disableBiometric"))
        assertFalse(biometricFlag())

        // An unknown method still resolves, with an empty value.
        assertEquals("", call("noSuchMethod"))
        // A page from another origin gets no answer.
        host.webView.loadUrl("https://example.org/")
        // After navigating to another origin, a posted call changes nothing in the evaluated
        // script, so no resolve was sent.
        val before = web.lastEvaluatedJavascript
        (web.getJavascriptInterface("HunterNative") as JsBridge).postMessage("""{"k":"call","id":99,"m":"noSuchMethod","a":{}}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, web.lastEvaluatedJavascript)
        // Back on the portal origin, so the calls below are answered.
        host.webView.loadUrl("https://portal.example/portal")
        // No FirebaseApp here: push is unavailable and the call just resolves.
        assertEquals("", call("requestPushToken"))
        // Neither settings screen resolves, so the method throws.
        shadowOf(activity.application).checkActivities(true)
        // With unresolvable activity starts set to throw, the call resolves with reason
        // "unavailable" instead of failing the bridge.
        assertEquals("""{"ok":false,"reason":"unavailable"}""", call("openNotificationSettings"))
    }

    @Test
    fun notifyAuthSavesNewTokensAndNotifySignOutClearsOnce() {
        runBlocking { store.saveSession("tok-1", "Rahim Store") }
        // A token equal to the stored one, or a blank one, leaves the saved user name in place.
        assertEquals("", call("notifyAuth", """{"token":"tok-1"}"""))
        assertEquals("", call("notifyAuth", """{"token":" "}"""))
        assertEquals("Rahim Store", runBlocking { store.userDataStore.first() })
        // A new token replaces the session and clears the stored name.
        assertEquals("", call("notifyAuth", """{"token":"tok-2"}"""))
        assertEquals("tok-2", store.sessionToken)
        assertNull(runBlocking { store.userDataStore.first() })
        // Page start injects script carrying the current token, so the page gets the token saved
        // above.
        client.onPageStarted(host.webView, "https://portal.example/portal", null)
        assertTrue(web.lastEvaluatedJavascript.contains("T = \"tok-2\""))

        // notifySignOut removes the portal's cookies and clears the token. The token clear lands
        // in the data store asynchronously, hence the wait.
        CookieManager.getInstance().setCookie("https://portal.example", "sid=1")
        assertEquals("", call("notifySignOut"))
        assertNull(CookieManager.getInstance().getCookie("https://portal.example"))
        waitUntil { runBlocking { store.tokenDataStore.first() } == null }
        // A second notifySignOut after a fresh session is saved leaves that session in place.
        runBlocking { store.saveSession("tok-3", null) }
        assertEquals("", call("notifySignOut"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("tok-3", runBlocking { store.getSessionToken() })
    }

    @Test
    fun blobMessagesAndDataDownloadsSaveTheDecodedFileAndOfferIt() {
        val pdf = "%PDF-1.4 report".toByteArray()
        val dataUrl = "data:application/pdf;base64," + Base64.encodeToString(pdf, Base64.NO_WRAP)
        val exports = File(activity.cacheDir, "exports")

        // A blob message carries a data URL, a type and a name. The slash in the name becomes an
        // underscore, the decoded bytes go to the exports cache folder, and a chooser wrapping a
        // view intent for the file's content URI is started.
        host.handleBridgeMessage(JSONObject().put("k", "blob").put("d", dataUrl).put("t", "application/pdf").put("n", "May/report.pdf").toString())
        // Saving happens off the calling thread, so the test waits for the started activity before
        // reading the file.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertArrayEquals(pdf, File(exports, "May_report.pdf").readBytes())
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("content://rest.hunter.merchant.files/exports/May_report.pdf" to "application/pdf", view.data.toString() to view.type)

        // A data-URL download takes its file name from the Content-Disposition header and follows
        // the same save-and-offer path.
        web.downloadListener.onDownloadStart(dataUrl, "UA", "attachment; filename=\"invoice.pdf\"", "application/pdf", 0)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertArrayEquals(pdf, File(exports, "invoice.pdf").readBytes())
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)

        // The header is dropped whatever the marker's case.
        web.downloadListener.onDownloadStart(dataUrl.replace(";base64,", ";BASE64,"), "UA", "attachment; filename=\"upper.pdf\"", "application/pdf", 0)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertArrayEquals(pdf, File(exports, "upper.pdf").readBytes())
    }

    @Test
    fun tokenAndThemeMessages() {
        runBlocking { store.saveSession("tok-1", "Rahim Store") }
        // A blank token, the literal "null" and the token already stored are all ignored, so the
        // saved name survives.
        for (token in listOf("", "null", "tok-1")) host.handleBridgeMessage("""{"k":"token","v":"$token"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Rahim Store", runBlocking { store.userDataStore.first() })
        // A different token replaces the session and clears the stored name asynchronously.
        host.handleBridgeMessage("""{"k":"token","v":"tok-page"}""")
        waitUntil { runBlocking { store.userDataStore.first() } == null }
        assertEquals("tok-page", store.sessionToken)

        // Theme messages update isDarkTheme at once, with no looper run needed.
        host.handleBridgeMessage("""{"k":"theme","v":"light"}""")
        assertFalse(host.isDarkTheme.value)
        host.handleBridgeMessage("""{"k":"theme","v":"dark"}""")
        assertTrue(host.isDarkTheme.value)
    }

    @Test
    fun navigationsRoutingAndLoadErrors() {
        // These two URLs stay in the WebView: false means the client did not take over the
        // navigation.
        for (url in listOf("https://portal.example/portal/orders", "https://www.sslcommerz.com/pay")) {
            assertFalse(url, client.shouldOverrideUrlLoading(host.webView, request(url)))
        }
        // Each of these is handed to another app, and the map pairs each URL with the data of the
        // started intent. An intent URL is parsed so the scheme named in its fragment replaces
        // "intent" and the fragment is dropped.
        val external = mapOf(
            "https://wa.me/8801700000000" to "https://wa.me/8801700000000",
            "mailto:shop@example.com" to "mailto:shop@example.com",
            "intent://scan#Intent;scheme=zxing;end" to "zxing://scan",
            "https://example.org/help" to "https://example.org/help",
        )
        for ((url, opened) in external) {
            assertTrue(url, client.shouldOverrideUrlLoading(host.webView, request(url)))
            assertEquals(opened, shadowOf(activity).nextStartedActivity.data.toString())
        }

        runBlocking { store.saveSession("tok-1", null) }
        // Visiting the portal's login path while a token is stored clears the stored session.
        client.doUpdateVisitedHistory(host.webView, "https://portal.example/login", false)
        waitUntil { runBlocking { store.tokenDataStore.first() } == null }

        val html = { code: Int -> WebResourceResponse("text/html", "utf-8", code, "x", emptyMap(), null) }
        // A 404 on the main frame leaves lastError unset, while a 503 sets it to "HTTP 503".
        client.onReceivedHttpError(host.webView, request("https://portal.example/portal"), html(404))
        assertNull(host.lastError.value)
        client.onReceivedHttpError(host.webView, request("https://portal.example/portal"), html(503))
        assertEquals("HTTP 503", host.lastError.value)

        // The network returning reloads after an error while no portal page has finished.
        host.networkCallback.onAvailable(ShadowNetwork.newInstance(1))
        // Runs the reload posted by the network callback, which clears the error.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(host.lastError.value)

        // emitEvent evaluates script naming the event. Once the host is detached, it evaluates
        // nothing.
        host.emitEvent("NAVIGATE", JSONObject().put("path", "/portal/inbox"))
        val emitted = web.lastEvaluatedJavascript
        assertTrue(emitted.contains("NAVIGATE"))
        host.detached = true
        host.emitEvent("PUSH_TOKEN", JSONObject())
        assertEquals(emitted, web.lastEvaluatedJavascript)
    }

    @Test
    fun chromeClientPopupsFileChooserAndMediaRequests() {
        val chrome = web.webChromeClient
        val transport = host.webView.WebViewTransport()
        // The new window is returned through the transport inside the message. Its first
        // main-frame navigation loads in the host WebView, and the second leaves the host's last
        // loaded URL unchanged.
        assertTrue(chrome.onCreateWindow(host.webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        val popup = transport.webView
        shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, request("https://portal.example/portal/billing"))
        shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, request("https://portal.example/portal/orders"))
        assertEquals("https://portal.example/portal/billing", web.lastLoadedUrl)

        val params = imageChooserParams()
        val picked = mutableListOf<Array<Uri>?>()
        // With no file chooser launcher set, the request is declined and the page's callback is
        // not called.
        assertFalse(chrome.onShowFileChooser(host.webView, { picked.add(it) }, params))
        host.fileChooserLauncher = activity.activityResultRegistry
            .register("files", ActivityResultContracts.StartActivityForResult()) { WebCallback(host, 0)(it) }
        assertTrue(chrome.onShowFileChooser(host.webView, { picked.add(it) }, params))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        // The chooser's inner intent allows picking several files, matching the multiple-open mode
        // of the params.
        assertTrue(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // A second request answers the pending one with null.
        assertTrue(chrome.onShowFileChooser(host.webView, {}, params))
        assertEquals(listOf<Array<Uri>?>(null), picked)

        // Records what was granted, with deny recording an empty list, so null means the request
        // has not been answered yet.
        class Request(private val res: Array<String>) : PermissionRequest() {
            var granted: List<String>? = null
            override fun getOrigin() = Uri.parse("https://portal.example")
            override fun getResources() = res
            override fun grant(resources: Array<String>) { granted = resources.toList() }
            override fun deny() { granted = emptyList() }
        }

        // With CAMERA already granted, a video-only request is granted at once.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val video = Request(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        web.webChromeClient.onPermissionRequest(video)
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), video.granted)

        host.permissionLauncher = activity.activityResultRegistry
            .register("media", ActivityResultContracts.RequestMultiplePermissions()) { WebCallback(host, 1)(it) }
        // RECORD_AUDIO is still missing, so only that permission is requested through the launcher
        // and the request stays unanswered.
        val both = Request(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        web.webChromeClient.onPermissionRequest(both)
        assertNull(both.granted)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // An empty result map grants nothing new, so only the resource whose permission is already
        // held, video, is granted.
        WebCallback(host, 1)(emptyMap<String, Boolean>())
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), both.granted)
    }
}
