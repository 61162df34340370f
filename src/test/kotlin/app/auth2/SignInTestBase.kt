package app.auth2

import android.os.Looper
import android.view.View
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.android.libraries.identity.googleid.GoogleAccounts
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import rest.hunter.merchant.HunterApp
import rest.hunter.merchant.MainActivity
import stubs.backend.BackendStandIn

/** The sign-in screen on MainActivity, signed out, with the backend and Firebase Auth stand-ins. */
abstract class SignInTestBase {
    @get:Rule
    val rule = createEmptyComposeRule()

    protected val backend = BackendStandIn()
    protected val auth = FirebaseAuth.getInstance()
    protected val activity = Robolectric.buildActivity(MainActivity::class.java)
    protected val app get() = activity.get().application as HunterApp
    protected val store get() = app.repo.sessionStore
    protected lateinit var view: View

    @Before
    fun showSignIn() {
        // Started inside the rule, so its compositions run on the test's clock.
        activity.setup()
        runBlocking {
            store.clearSession()
            store.setBaseUrl(backend.url)
        }
        auth.signOut()
        GoogleAccounts.picked = null
        // MainActivity set its own content; the sign-in screen replaces it.
        activity.get().setContent {
            view = LocalView.current
            AuthScreens.SignInScreen()
        }
    }

    @After
    fun stop() {
        activity.pause().stop().destroy()
        // What is still queued would be dropped by the looper reset and stall Compose in later tests.
        shadowOf(Looper.getMainLooper()).idle()
        backend.close()
    }

    protected fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)

    protected fun click(text: String) = rule.onNodeWithText(text).performClick()

    protected fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits until the run has ended: the session is stored as the app reads it, and nothing loads any more. */
    protected fun waitForSession() = rule.waitUntil(10_000) {
        store.sessionToken != null && runBlocking { store.tokenDataStore.first() } == store.sessionToken &&
            rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
    }
}
