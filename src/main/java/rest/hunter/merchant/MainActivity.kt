/*
 * Hosts the Compose UI behind a splash screen and turns deep links into a single state flow. Links
 * come from the launch intent, later intents and String events on HunterApp.events. App.AppContent
 * receives the activity, which exposes deepLinkFlow and the initialized flag.
 */
package rest.hunter.merchant

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * While false, the keep-on-screen condition holds the splash screen up.
     */
    var initialized: Boolean = false
    val deepLinkFlow: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Checks the "deepLink" string extra first, then the extras bundle. A null or empty link
     * returns early, so the previous value in deepLinkFlow is kept.
     */
    fun handleDeepLink(intent: Intent?) {
        val link = intent?.getStringExtra("deepLink")
            ?: intent?.extras?.getString("deepLink")
        if (link.isNullOrEmpty()) return
        deepLinkFlow.value = link
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library expects installation before super.onCreate.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        // Keep the splash screen up until the activity is marked as initialized
        splashScreen.setKeepOnScreenCondition { !initialized }

        // We use enableEdgeToEdge to ensure the background is drawn to the bounds,
        // and explicitly set system bar styles to match light/dark mode.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT)
        )

        handleDeepLink(intent)

        val app = application as HunterApp
        // The collector lives in lifecycleScope, so it is cancelled when the activity is
        // destroyed. Events that are not Strings are ignored.
        lifecycleScope.launch {
            app.events.collect { event ->
                if (event is String) deepLinkFlow.value = event
            }
        }

        setContent {
            App.AppContent(activity = this)
        }
    }

    /**
     * A link in an intent delivered to the running activity replaces the current flow value.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }
}
