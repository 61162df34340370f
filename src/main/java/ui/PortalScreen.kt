package ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import app.auth.DeferredAction
import app.auth2.SwitchableContent
import app.hunter.web.HunterWebView
import app.hunter.web.PortalComposables
import app.hunter.web.PortalNavigationTask
import app.hunter.web.WebCallback
import app.onboarding.DashboardContentLambda
import app.onboarding.PageLambda
import app.theme.BrandColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The main-app phase: the merchant portal in a WebView, with its load progress, error overlay,
 * activity-result launchers, lifecycle, Back and deep links.
 */
object PortalScreen {
    /** The "Try again" icon, built once by PortalComposables.retryButtonContent. */
    var refreshIcon: ImageVector? = null

    /** The host of the portal being shown, for the overlay content. */
    private val LocalPortalHost = staticCompositionLocalOf<HunterWebView> { error("no portal shown") }

    /**
     * Shows the portal for the activity. Each value of [deepLinkFlow] (MainActivity.deepLinkFlow)
     * is opened in the portal and then cleared; [darkTheme] colours the WebView before its first
     * paint.
     */
    @Composable
    operator fun invoke(deepLinkFlow: MutableStateFlow<String?>, darkTheme: Boolean) {
        val activity = LocalContext.current as ComponentActivity
        val scope = rememberCoroutineScope()
        val host = remember(activity) { HunterWebView(activity, scope, darkTheme, "/portal") }

        // Results of the file chooser (kind 0), of camera/microphone for a waiting web permission
        // request (kind 1) and of the notification permission (kind 2) go back through the host.
        val files = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            WebCallback(host, 0)(it)
        }
        val media = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            WebCallback(host, 1)(it)
        }
        val push = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            WebCallback(host, 2)(it)
        }
        SideEffect {
            host.fileChooserLauncher = files
            host.permissionLauncher = media
        }
        // Notifications are asked for once the first page is there to hear the answer.
        val loaded = host.firstLoadDone.value
        LaunchedEffect(loaded) {
            if (loaded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                push.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // Resume and pause reach the WebView while the screen is shown; leaving takes the observer
        // off the lifecycle and detaches the host.
        DisposableEffect(activity, host) { PageLambda(1, activity, host)(this) as DisposableEffectResult }

        val back = remember(host, activity) { DeferredAction(1, host, activity) }
        BackHandler { back() }

        // The task runs for each new deep link and sets the flow back to null. It is the effect's
        // block in compiled form, a Function2 of the scope and the continuation.
        val link = deepLinkFlow.collectAsState()
        @Suppress("UNCHECKED_CAST")
        LaunchedEffect(link.value, block = PortalNavigationTask(deepLinkFlow, host, link, null) as suspend CoroutineScope.() -> Unit)

        val progress = remember(host) { derivedStateOf { host.loadProgress.intValue / 100f } }
        val progressBar = remember(progress) { DashboardContentLambda(progress, 2) }
        Box(Modifier.fillMaxSize().background(background(host)).safeDrawingPadding()) {
            // A crashed renderer's WebView is replaced and rendererRestarts counts up, so the new key
            // builds a new AndroidView around the new WebView.
            key(host.rendererRestarts.intValue) {
                AndroidView(factory = { WebCallback(host, 3)(it) as WebView }, modifier = Modifier.fillMaxSize())
            }
            // While the page is up without a connection, the offline banner (kind 1) offers Retry.
            SwitchableContent(1, host, host.pageLoading.value)(this)
            AnimatedVisibility(host.pageLoading.value, Modifier.align(Alignment.TopCenter), fadeIn(), fadeOut()) {
                progressBar(this)
            }
            CompositionLocalProvider(LocalPortalHost provides host) {
                AnimatedVisibility(
                    host.lastError.value != null,
                    enter = fadeIn(),
                    exit = fadeOut(),
                    content = PortalComposables.errorOverlay,
                )
            }
        }
    }

    /** The error overlay: what went wrong, and "Try again", which reloads the page. */
    @Composable
    fun ErrorOverlay() {
        val host = LocalPortalHost.current
        val error = host.lastError.value
        val textColor = if (host.isDarkTheme.value) Color.White else Color.Black
        Column(
            Modifier.fillMaxSize().background(background(host)).padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                if (error == "offline") "You're offline" else "The portal didn't load",
                color = textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                if (error == "offline") "Check your connection and try again." else error.orEmpty(),
                color = textColor.copy(alpha = 0.6f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = { host.reloadPage() },
                colors = ButtonDefaults.buttonColors(containerColor = BrandColor),
                content = PortalComposables.retryButtonContent,
            )
        }
    }

    /** The WebView's own background (HunterWebView.setupWebView), so no other colour shows. */
    private fun background(host: HunterWebView) = if (host.isDarkTheme.value) Color.Black else Color(0xFFF2F2F7)
}
