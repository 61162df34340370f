/*
 * Robolectric Compose tests of the sign-in screen, driven through its visible texts against the
 * auth, backend and store of SignInTestBase: email and password sign-in by keyboard and by button,
 * a wrong password, account creation, password reset, server settings and Google sign-in.
 */
package app.auth2

import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.network.PreferencesKeys
import app.network.store
import com.google.android.libraries.identity.googleid.GoogleAccounts
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rest.hunter.merchant.HunterApp
import rest.hunter.merchant.MainActivity
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class SignInScreenTest : SignInTestBase() {
    /** A Firebase user whose address is verified, and the shop it belongs to. */
    private fun account(email: String, password: String = "secret1") = runBlocking {
        // auth.sent records each sent mail as a pair of address and action code.
        auth.createUserWithEmailAndPassword(email, password).await().user!!.sendEmailVerification().await()
        // Applying the last code verifies the address, so a sign-in doesn't stop at the
        // verify-email step.
        auth.applyActionCode(auth.sent.last().second).await()
        // Each test starts from the sign-in screen with no Firebase user.
        auth.signOut()
        // The backend account has the same email, so a sign-in finds this shop.
        backend.addAccount("Shop of $email", email, null)
    }

    @Test
    fun emailAndPasswordSignInByKeyboardAndByButton() {
        account("owner@signin.test")
        type("Email", "owner@signin.test")
        type("Password", "secret1")
        // The IME action on the password field submits the form without the button.
        rule.onNodeWithText("Password").performImeAction()
        waitForSession()
        val token = store.sessionToken!!
        assertEquals("Shop of owner@signin.test", backend.sessions.getValue(token).name)
        // What the app follows to leave the sign-in phase.
        assertEquals(token, runBlocking { store.tokenDataStore.first() })

        // Clearing the session brings back the sign-in screen; the fields keep what was typed, so
        // the button alone signs in again.
        runBlocking { store.clearSession() }
        rule.onNodeWithText("Sign in").performClick()
        waitForSession()
        assertEquals("owner@signin.test", backend.sessions.getValue(store.sessionToken!!).email)
    }

    @Test
    fun wrongPasswordShowsTheMessageWithHapticAndShakeThenEndsLoading() {
        account("shaky@signin.test")
        type("Email", "shaky@signin.test")
        type("Password", "wrong-one")
        // The field's resting left edge, to tell when the shake moves it.
        val restingLeft = rule.onNodeWithText("Email").fetchSemanticsNode().boundsInRoot.left
        // Frame by frame, to see the shake while it runs.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Sign in").performClick()
        // One frame per poll until the field has moved, for at most 10 s.
        rule.waitUntil(10_000) {
            rule.mainClock.advanceTimeByFrame()
            rule.onNodeWithText("Email").fetchSemanticsNode().boundsInRoot.left != restingLeft
        }
        // The auth error's own message is shown as it is.
        rule.onNodeWithText("The supplied auth credential is incorrect, malformed or has expired.").assertExists()
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(view).lastHapticFeedbackPerformed())
        // Still loading while it shakes: the button shows the spinner.
        rule.onNodeWithText("Sign in").assertDoesNotExist()
        // Letting the clock run finishes the shake and the loading.
        rule.mainClock.autoAdvance = true
        rule.onNodeWithText("Sign in").assertIsEnabled()
        assertEquals(restingLeft, rule.onNodeWithText("Email").fetchSemanticsNode().boundsInRoot.left)
        // A failed sign-in stores no session.
        assertNull(store.sessionToken)
    }

    @Test
    fun createAccountNeedsARealBusinessName() {
        rule.onNodeWithText("New to Quillmark? Create an account").performClick()
        // A one-letter name is rejected.
        type("Business name", "A")
        type("Email", "new@signin.test")
        type("Password", "secret1")
        rule.onNodeWithText("Create account").performClick()
        waitFor("Enter your business name")
        // It is rejected before the backend is reached: no account exists.
        assertEquals(0, backend.accounts.size)

        // Email and password stay typed; only the name is replaced.
        rule.onNodeWithText("Business name").performTextReplacement("Acme Traders")
        rule.onNodeWithText("Create account").performClick()
        waitForSession()
        assertEquals("Acme Traders" to "new@signin.test", backend.accounts.single().let { it.name to it.email })
        // The new address is not verified yet, so the verify-email step follows.
        waitFor("Verify your email")
    }

    @Test
    fun forgotPasswordSendsTheLinkOrShowsTheError() {
        account("forgetful@signin.test")
        // The spaces around the address are trimmed before the reset link is sent.
        type("Email", "  forgetful@signin.test ")
        rule.onNodeWithText("Forgot password?").performClick()
        waitFor("Password reset link sent to forgetful@signin.test")
        assertEquals("forgetful@signin.test", auth.sent.last().first)

        // An address with no Firebase user shows the auth error text.
        rule.onNodeWithText("Email").performTextReplacement("nobody@signin.test")
        rule.onNodeWithText("Forgot password?").performClick()
        waitFor("There is no user record corresponding to this identifier. The user may have been deleted.")
    }

    @Test
    fun serverSettingsPointTheNextSignInAtTheEnteredUrl() {
        // No stored URL, so the one typed in below is the only one the sign-in can use.
        runBlocking { store.setBaseUrl(null) }
        account("remote@signin.test")
        // The link has to be scrolled into view before it can be clicked.
        rule.onNodeWithText("Server settings").performScrollTo().performClick()
        type("Server URL", backend.url)
        type("Email", "remote@signin.test")
        type("Password", "secret1")
        rule.onNodeWithText("Sign in").performClick()
        waitForSession()
        // The typed URL is stored under BASE_URL after the sign-in.
        assertEquals(backend.url, runBlocking { app.store.data.first()[PreferencesKeys.BASE_URL] })
        rule.onNodeWithText("Hide server settings").assertExists()
    }

    @Test
    fun googleSignsInThroughTheProviderAndACancelledPickerShowsNothing() {
        // No account is picked yet, so the picker ends as cancelled.
        rule.onNodeWithText("Continue with Google").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Continue with Google").assertIsEnabled()
        // A cancelled picker leaves no message, such as AuthAbortedException's "Sign-in
        // cancelled".
        assertEquals(0, rule.onAllNodesWithText("cancelled", substring = true).fetchSemanticsNodes().size)
        assertNull(store.sessionToken)

        backend.addAccount("Google Shop", "google@signin.test", null)
        GoogleAccounts.picked = "google@signin.test"
        rule.onNodeWithText("Continue with Google").performClick()
        waitForSession()
        assertEquals("Google Shop", backend.sessions.getValue(store.sessionToken!!).name)
    }
}
