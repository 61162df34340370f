package rest.hunter.merchant

import android.content.Intent
import android.os.Looper
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.network.AuthException
import app.network.PreferencesKeys
import app.network.store
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<HunterApp>()
    /**
     * The repo's session store, whose token and biometric flag the tests assert on.
     */
    private val store = app.repo.sessionStore
    private val backend = BackendStandIn()

    @Before
    fun freshInstall() = runBlocking {
        // Clearing the session and the flags makes each launch behave like a first install unless
        // a test stores a session again.
        store.clearSession()
        store.setBaseUrl(backend.url)
        app.store.edit { it.remove(PreferencesKeys.ONBOARDING_DONE); it.remove(PreferencesKeys.BIOMETRIC_ENABLED) }
        FirebaseAuth.getInstance().signOut()
    }

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /** Closes the activities and runs what Compose left queued, so later Compose tests can get idle. */
    @After
    fun stop() {
        // Every activity launched by this test is closed, so none outlives it into the next test.
        scenarios.forEach { it.close() }
        shadowOf(Looper.getMainLooper()).idle()
        backend.close()
    }

    /**
     * Records each scenario so that stop can close it.
     */
    private fun launch(intent: Intent? = null): ActivityScenario<MainActivity> =
        (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent))
            .also { scenarios += it }

    /**
     * Polls for up to 15 s until at least one node carries the text; fetching all nodes avoids
     * failing while there are none or several.
     */
    private fun waitFor(text: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun storedSession(email: String, biometric: Boolean = false) = runBlocking {
        backend.addAccount("Shop", email, "secret1")
        app.repo.login(email, "secret1")
        app.store.edit { it[PreferencesKeys.ONBOARDING_DONE] = true; it[PreferencesKeys.BIOMETRIC_ENABLED] = biometric }
    }

    /**
     * Depth-first search of the view tree that returns the first WebView it finds, or null.
     */
    private fun View.webView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).webView() } }

    private fun portalUrl(scenario: ActivityScenario<MainActivity>): String? {
        var url: String? = null
        // onActivity runs on the main thread; url stays null while there is no WebView or it has
        // loaded nothing.
        scenario.onActivity { url = it.window.decorView.webView()?.let { web -> shadowOf(web).lastLoadedUrl } }
        return url
    }

    @Test
    fun aFreshInstallGoesFromOnboardingToSignInToThePortal() {
        runBlocking {
            val auth = FirebaseAuth.getInstance()
            // Creates the Firebase user, sends the verification, then applies the code from the
            // last entry in sent, so the account is verified before sign-in.
            auth.createUserWithEmailAndPassword("shell@shop.test", "secret1").await().user!!.sendEmailVerification().await()
            auth.applyActionCode(auth.sent.last().second).await()
            auth.signOut()
        }
        backend.addAccount("Shell Shop", "shell@shop.test", null)
        val scenario = launch()
        waitFor("Skip")
        rule.onNodeWithText("Skip").performClick()
        waitFor("Email")
        // Skip has stored the onboarding flag by the time the Email field appears.
        assertEquals(true, runBlocking { app.store.data.first()[PreferencesKeys.ONBOARDING_DONE] })
        rule.onNodeWithText("Email").performTextInput("shell@shop.test")
        rule.onNodeWithText("Password").performTextInput("secret1")
        rule.onNodeWithText("Sign in").performClick()
        rule.waitUntil(15_000) { portalUrl(scenario) != null }
        // Signing in ends with the WebView on the portal root.
        assertEquals("https://portal.example/portal", portalUrl(scenario))
    }

    @Test
    fun aStoredSessionGoesStraightToThePortalAndReleasesTheSplash() {
        storedSession("stored@shop.test")
        val scenario = launch()
        rule.waitUntil(15_000) { portalUrl(scenario) != null }
        // Once the portal is up, the activity's initialized flag is true.
        scenario.onActivity { assertTrue(it.initialized) }
    }

    @Test
    fun anUnverifiedNewAccountWaitsOnVerifyEmailAndVerifyingLeavesTheBiometricFlagAlone() {
        val auth = FirebaseAuth.getInstance()
        // The verification is sent but its code is not applied, so the account starts unverified.
        runBlocking { auth.createUserWithEmailAndPassword("new@shop.test", "secret1").await().user!!.sendEmailVerification().await() }
        storedSession("new@shop.test")
        val scenario = launch()
        waitFor("Verify your email")
        rule.onNodeWithText("Continue").performClick()
        rule.waitForIdle()
        // Continue before verification leaves the WebView without a loaded URL.
        assertNull(portalUrl(scenario))
        // Applies the code sent to this address, picked from sent by the first element of each
        // pair.
        runBlocking { auth.applyActionCode(auth.sent.last { it.first == "new@shop.test" }.second).await() }
        rule.onNodeWithText("Continue").performClick()
        rule.waitUntil(15_000) { portalUrl(scenario) != null }
        // Verifying the email does not turn the biometric flag on.
        assertFalse(runBlocking { store.isBiometricEnabled() })
    }

    @Test
    fun a401SignsOutOnceAndSignOutInsteadClearsTheBiometricFlag() {
        storedSession("gone@shop.test")
        val scenario = launch()
        rule.waitUntil(15_000) { portalUrl(scenario) != null }
        backend.sessions.clear()
        runBlocking { runCatching { app.repo.registerDeviceToken("fcm") }.exceptionOrNull() as AuthException }
        waitFor("Email")
        assertNull(store.sessionToken)
        // The sign-out sends exactly one logout request.
        assertEquals(1, backend.calls.count { it == "/api/v1/auth/logout" })
        // The first activity is closed before the second scenario starts with a biometric lock.
        scenario.close()

        storedSession("locked@shop.test", biometric = true)
        launch()
        waitFor("Sign out instead")
        rule.onNodeWithText("Sign out instead").performClick()
        waitFor("Email")
        assertNull(store.sessionToken)
        // Choosing Sign out instead clears the token and the biometric flag.
        assertFalse(runBlocking { store.isBiometricEnabled() })
    }

    @Test
    fun aFailedPromptKeepsThePortalLockedAndTheRetryUnlocksIt() {
        storedSession("bio@shop.test", biometric = true)
        // Makes the shadow BiometricManager report that authentication is possible, so the lock
        // shows a prompt.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val scenario = launch()
        rule.waitUntil(15_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // A lockout error leaves the portal unloaded and shows the Unlock button.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
        waitFor("Unlock")
        assertNull(portalUrl(scenario))
        rule.onNodeWithText("Unlock").performClick()
        rule.waitUntil(15_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // A successful second prompt lets the portal load.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitUntil(15_000) { portalUrl(scenario) != null }
    }

    @Test
    fun aLaunchDeepLinkReachesThePortal() {
        storedSession("link@shop.test")
        // The deepLink extra order:42 becomes the portal path /orders/42.
        val intent = Intent(app, MainActivity::class.java).putExtra("deepLink", "order:42")
        val scenario = launch(intent)
        rule.waitUntil(15_000) { portalUrl(scenario) != null }
        assertEquals("https://portal.example/portal/orders/42", portalUrl(scenario))
        // The activity's deepLinkFlow is back to null after the link is used.
        scenario.onActivity { assertNull(it.deepLinkFlow.value) }
    }
}
