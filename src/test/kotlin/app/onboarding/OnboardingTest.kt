/*
 * Drives the onboarding pager and the launch splash under Robolectric with a Compose test rule.
 * The tests check four things: page navigation, the finish callback, the stored onboarding flag,
 * and the timing of both the graphic reveal and the splash. Page tests move the Compose main clock
 * through settle, so each assertion sees the state after the page animations end. The skip test
 * removes ONBOARDING_DONE first, so the true value it finally reads can only come from the write
 * that its own click starts.
 */
package app.onboarding

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.auth.OnboardingDoneLambda
import app.network.PreferencesKeys
import app.network.store
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rest.hunter.merchant.HunterApp

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * The running HunterApp; its store and repo are used directly to prepare and read the stored
     * flags.
     */
    private val app = ApplicationProvider.getApplicationContext<HunterApp>()

    /** createComposeRule hosts the composables in ComponentActivity, which the app's manifest does not list. */
    @get:Rule(order = 0)
    val host = object : ExternalResource() {
        override fun before() {
            // Runs before createComposeRule because its order is 0, so the activity exists for the
            // shadow package manager before the compose rule launches it.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    /**
     * Order 1 makes this rule start inside the host rule above, after the activity has been
     * registered.
     */
    @get:Rule(order = 1)
    val rule = createComposeRule()

    /**
     * Indexed by page, so page i must show taglines[i].
     */
    private val taglines = listOf("AI SALES AGENT", "ONE INBOX", "ORDERS ON AUTOPILOT", "STAY IN THE LOOP")
    /**
     * onNode fails when more than one node matches, so this matcher must single out the next-page
     * arrow among the clickable nodes; on the last page the button reads Get started and nothing
     * matches.
     */
    private val arrow = hasClickAction() and !hasText("Skip") and !hasText("Get started")

    /**
     * Moves the main clock 3000 ms so that page scrolls and reveal animations have finished before
     * the next assertion.
     */
    private fun settle() = rule.mainClock.advanceTimeBy(3000)

    /**
     * The node's top edge in root pixels, used to measure how far a graphic sits from its revealed
     * place.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test
    fun arrowWalksFourPagesSkipAndGetStartedFinish() {
        // Counts callback calls, so a click on a disabled button shows up as no change.
        var finished = 0
        rule.setContent { OnboardingScreen { finished++ } }
        settle()
        rule.onNodeWithText(taglines[0]).assertIsDisplayed()
        // Each arrow click moves exactly one page: the new tagline is displayed and the previous
        // one is not.
        for (page in 1..3) {
            rule.onNode(arrow).performClick()
            settle()
            rule.onNodeWithText(taglines[page]).assertIsDisplayed()
            rule.onNodeWithText(taglines[page - 1]).assertIsNotDisplayed()
        }
        // The last page: Skip is faded and disabled, the arrow has become "Get started".
        rule.onNode(arrow).assertDoesNotExist()
        // The click on the disabled Skip still runs; finished staying 0 proves that it did
        // nothing.
        rule.onNodeWithText("Skip").assertIsNotEnabled().performClick()
        assertEquals(0, finished)
        rule.onNode(hasClickAction() and hasText("Get started")).performClick()
        assertEquals(1, finished)
    }

    @Test
    fun skipOnTheFirstPageStoresOnboardingDone() {
        // With the flag removed, the poll below can only see true after this test's own write.
        runBlocking { app.store.edit { it.remove(PreferencesKeys.ONBOARDING_DONE) } }
        var finished = 0
        rule.setContent {
            val scope = rememberCoroutineScope()
            // The callback counts and also launches the real onboarding-done write in the
            // composition's scope.
            OnboardingScreen { finished++; scope.launch { OnboardingDoneLambda(app.repo)() } }
        }
        rule.onNodeWithText("Skip").performClick()
        assertEquals(1, finished)
        // The edit resumes on the main looper, which waitUntil keeps running.
        rule.waitUntil(5000) { runBlocking { app.store.data.first()[PreferencesKeys.ONBOARDING_DONE] } == true }
    }

    @Test
    fun graphicRevealsOnlyOnTheSettledPage() {
        rule.setContent { OnboardingScreen {} }
        settle()
        // Page 0 is settled and revealed; page 1 is composed beside it but stays hidden.
        val chatRevealed = top("Price of the blue panjabi?")
        val inboxHidden = top("Rima A.")
        // Moves to page 1, so page 1 settles and reveals while page 0 stops being the settled
        // page.
        rule.onNode(arrow).performClick()
        settle()
        // revealUp keeps hidden content 26dp below its place.
        val drop = with(rule.density) { 26.dp.toPx() }
        // The inbox graphic rises by the full drop when revealed, and the chat graphic sinks by
        // the same amount when hidden; for example, at density 2 both differences are 52 px,
        // within 0.5 px.
        assertEquals(drop, inboxHidden - top("Rima A."), 0.5f)
        assertEquals(drop, top("Price of the blue panjabi?") - chatRevealed, 0.5f)
    }

    @Test
    fun splashRunsItsSequenceThenCallsOnLoadedOnce() {
        var loaded = 0
        // With autoAdvance off, only the explicit advances below move time, so the splash timing
        // is exact.
        rule.mainClock.autoAdvance = false
        rule.setContent { LaunchSplash { loaded++ } }
        // The fast pulse ends at 1140 ms and the last frame is held 380 ms more.
        rule.mainClock.advanceTimeBy(1400)
        // 1400 ms is before the 1520 ms end (1140 + 380), so onLoaded has not run yet.
        assertEquals(0, loaded)
        rule.mainClock.advanceTimeBy(300)
        // At 1700 ms the sequence is past its end, so onLoaded has run once.
        assertEquals(1, loaded)
        rule.mainClock.advanceTimeBy(5000)
        // Another 5000 ms adds no second call.
        assertEquals(1, loaded)
    }
}
