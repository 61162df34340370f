package rest.hunter.merchant

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import android.os.Looper
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import stubs.backend.BackendStandIn

/**
 * The start command (see README): the backend stand-in on 127.0.0.1, then MainActivity through
 * HunterApp as Android starts them; writes target/first-screen.png and prints the texts shown.
 * Its name doesn't end in Test, so the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = BackendStandIn()
        val app = ApplicationProvider.getApplicationContext<HunterApp>()
        runBlocking { app.repo.sessionStore.setBaseUrl(backend.url) }
        println("Backend stand-in at ${backend.url}")
        // The splash animates without end, so frames and the clock are moved by hand in fixed steps,
        // and nothing waits for an idle state on its own.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        rule.mainClock.autoAdvance = false
        // Started as Android starts it, short of the window-focus step that needs a drawn frame.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume().visible()
        // The animated splash plays first; the first screen follows it.
        repeat(100) {
            rule.mainClock.advanceTimeBy(60)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        }
        controller.get().let { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/first-screen.png")
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .forEach { node -> println("Text: " + node.config[SemanticsProperties.Text].joinToString(" ")) }
        controller.pause().stop().destroy()
        backend.close()
    }
}
