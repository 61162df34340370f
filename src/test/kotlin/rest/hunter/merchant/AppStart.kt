package rest.hunter.merchant

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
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
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The animated splash plays first; the first screen follows it.
        rule.mainClock.advanceTimeBy(6_000)
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/first-screen.png")
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .forEach { node -> println("Text: " + node.config[SemanticsProperties.Text].joinToString(" ")) }
        scenario.close()
        backend.close()
    }
}
