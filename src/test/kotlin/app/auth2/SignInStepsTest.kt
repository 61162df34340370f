/*
 * Robolectric Compose tests that walk the sign-in screen set up by SignInTestBase through its
 * phone, code, Google, email and verify-email flows. Each test finds fields by label, types into
 * them and clicks buttons by their text. It then waits for text to appear before asserting. Checks
 * read the auth instance's `sent` log of (recipient, code or link) pairs and the backend's
 * accounts and sessions. A first phone or Google sign-in ends on a shop-naming form, and
 * waitForSession confirms that the stored token reached the data store. Verify-email tests apply
 * the logged action code and then expect the user to be reloaded as verified.
 */
package app.auth2

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.auth.LaunchAction
import com.google.android.libraries.identity.googleid.GoogleAccounts
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rest.hunter.merchant.HunterApp
import rest.hunter.merchant.MainActivity
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class SignInStepsTest : SignInTestBase() {
    /**
     * Scrolls the button into view before clicking, so the click lands even when it sits below the
     * visible part of the screen.
     */
    private fun phoneForm(number: String) {
        rule.onNodeWithText("Continue with phone").performScrollTo().performClick()
        type("Phone number (01XXXXXXXXX)", number)
    }

    @Test
    fun phoneNumberSendsACodeOrShowsTheFailure() {
        // Five digits can't be parsed as E.164, so the send fails. The form stays open with the
        // error shown and Send code enabled again.
        phoneForm("12345")
        click("Send code")
        waitFor("The format of the phone number provided is incorrect. Please enter the phone number in a format that can be parsed into E.164 format.")
        rule.onNodeWithText("Send code").assertIsEnabled()

        // An 11-digit local number starting with 01 is sent with the +880 prefix, as both the
        // on-screen message and the recorded recipient show.
        rule.onNodeWithText("Phone number (01XXXXXXXXX)").performTextReplacement("01711111111")
        click("Send code")
        waitFor("Enter the code")
        rule.onNodeWithText("Code sent to +8801711111111").assertExists()
        assertEquals("+8801711111111", auth.sent.last().first)

        // Change number returns from the code form to the phone form.
        click("Change number")
        waitFor("Sign in with phone")
    }

    @Test
    fun codeFormKeepsSixDigitsResendsAndSignsInToNameTheShop() {
        phoneForm("01722222222")
        // The IME action on the phone field sends the code just as the Send code button does.
        rule.onNodeWithText("Phone number (01XXXXXXXXX)").performImeAction()
        waitFor("Enter the code")
        // Non-digits are dropped, so "12-34" leaves 1234. Appending "567" would make seven digits,
        // and the assertion shows that edit is refused whole rather than cut down to 123456.
        type("6-digit code", "12-34")
        type("6-digit code", "567")
        rule.onNodeWithText("6-digit code").assert(hasText("1234"))
        // Verify with only four digits shows a length prompt.
        click("Verify")
        waitFor("Enter the 6-digit code")

        // Adds one to the code just sent, modulo 1,000,000 and zero-padded, so the result is six
        // digits and surely wrong. For example, 999999 becomes 000000.
        val code = auth.sent.last().second
        rule.onNodeWithText("6-digit code").performTextReplacement(((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        click("Verify")
        val wrong = "The verification code from SMS/TOTP is invalid. Please check and enter the correct verification code again."
        waitFor(wrong)
        // A resent code keeps the code form and its messages.
        click("Resend code")
        waitFor("Code sent to +8801722222222")
        rule.onNodeWithText("Enter the code").assertExists()
        rule.onNodeWithText(wrong).assertExists()

        // The latest logged code is the resent one, and the IME action submits it like Verify.
        rule.onNodeWithText("6-digit code").performTextReplacement(auth.sent.last().second)
        rule.onNodeWithText("6-digit code").performImeAction()
        // The number has no shop yet.
        waitFor("Name your shop")
        // A single letter is refused with a prompt, so a longer name is needed before Continue
        // proceeds.
        type("Business name", "A")
        click("Continue")
        waitFor("Enter your business name")
        rule.onNodeWithText("Business name").performTextReplacement("Acme Traders")
        click("Continue")
        // Waits until the token is persisted and no spinner remains, so the backend checks below
        // see the finished sign-in.
        waitForSession()
        // The token on the device maps to a backend session carrying the shop name. The only
        // account holds exactly one Firebase uid, the signed-in user's.
        assertEquals("Acme Traders", backend.sessions.getValue(store.sessionToken!!).name)
        assertEquals(auth.currentUser!!.uid, backend.accounts.single().firebaseUids.single())
    }

    @Test
    fun firstGoogleSignInNamesTheShopFromTheKeyboard() {
        // Sets which account the Google sign-in returns; the base class resets it to null before
        // each test.
        GoogleAccounts.picked = "new@steps.test"
        click("Continue with Google")
        waitFor("Name your shop")
        // Spaces around the name are trimmed before saving, and the IME action submits like
        // Continue.
        type("Business name", " Rahman Store ")
        rule.onNodeWithText("Business name").performImeAction()
        waitForSession()
        assertEquals("Rahman Store" to "new@steps.test", backend.accounts.single().let { it.name to it.email })
    }

    @Test
    fun unverifiedEmailGoesToVerifyEmailWhereTheLinkIsResent() {
        // The user exists in both Firebase and the backend but has never verified the email, so
        // the form sign-in stops at the verify screen.
        runBlocking { auth.createUserWithEmailAndPassword("late@steps.test", "secret1").await() }
        auth.signOut()
        backend.addAccount("Late Shop", "late@steps.test", null)
        type("Email", "late@steps.test")
        type("Password", "secret1")
        click("Sign in")
        waitFor("Verify your email")
        rule.onNodeWithText("We sent a link to late@steps.test. Open it, then tap Continue.").assertExists()
        click("Resend email")
        waitFor("Verification email sent again")
        // The resend adds a new entry to the sent log, addressed to the same email.
        assertEquals("late@steps.test", auth.sent.last().first)

        // The link opened in the mail app; back in the app the user is reloaded.
        runBlocking { auth.applyActionCode(auth.sent.last().second).await() }
        // Applying the code changes the user on the auth side, but the local currentUser stays
        // unverified until it is reloaded.
        assertFalse(auth.currentUser!!.isEmailVerified)
        // Pausing and resuming the activity causes that reload, which the wait observes as
        // isEmailVerified turning true.
        activity.pause().resume()
        rule.waitUntil(10_000) { auth.currentUser!!.isEmailVerified }
    }

    @Test
    fun verifyEmailPhaseResendsAndMovesOnOnlyOnceVerified() {
        runBlocking { auth.createUserWithEmailAndPassword("phase@steps.test", "secret1").await() }
        // Once this flag turns true, the screen leaves composition; the test uses it to see
        // whether Continue moved on.
        val verified = mutableStateOf(false)
        // As AuthStateContent's EmailVerification branch calls it.
        activity.get().setContent {
            val scope = rememberCoroutineScope()
            if (!verified.value) {
                VerifyEmailScreen(LaunchAction(scope, activity.get(), verified, 0), LaunchAction(scope, app.repo, verified, 1))
            }
        }
        rule.onNodeWithText("We sent a link to phase@steps.test. Open it, then tap Continue.").assertExists()
        click("Resend email")
        // Resend success appears only as a toast, so the test polls the latest toast text.
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Verification email sent again" }
        val link = auth.sent.last()
        assertEquals("phase@steps.test", link.first)

        // Signed out meanwhile, nothing is sent and the toast says so.
        auth.signOut()
        // With no user signed in, the resend fails with a generic toast, and the last logged entry
        // stays the earlier link.
        click("Resend email")
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Something went wrong. Try again." }
        assertEquals(link, auth.sent.last())
        // Signing back in gives a user whose email is still unverified.
        runBlocking { auth.signInWithEmailAndPassword("phase@steps.test", "secret1").await() }

        // Continue before the link is applied keeps the screen and leaves the flag false.
        click("Continue")
        rule.waitForIdle()
        rule.onNodeWithText("Verify your email").assertExists()
        assertFalse(verified.value)

        // After the saved link's code is applied, Continue sees the verified email, sets the flag
        // and the screen disappears.
        runBlocking { auth.applyActionCode(link.second).await() }
        click("Continue")
        rule.waitUntil(10_000) { verified.value }
        rule.onNodeWithText("Verify your email").assertDoesNotExist()
    }
}
