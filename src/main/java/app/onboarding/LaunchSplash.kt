package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.R
import app.ui.theme.ScreenBackground

/**
 * Loading phase: the radar drawing (PageLambda kind 0) with the logo, run once through
 * RunSequenceThenCallback, which then calls [onLoaded].
 */
@Composable
fun LaunchSplash(onLoaded: () -> Unit) {
    val fadeIn = remember { Animatable(0f) }
    val slowPulse = remember { Animatable(0f) }
    val mediumPulse = remember { Animatable(0f) }
    val fastPulse = remember { Animatable(0f) }
    // Read when the sequence ends, so the latest onLoaded is the one called.
    val onFinished = rememberUpdatedState(onLoaded)
    // Keyed on Unit: the sequence runs once while the splash stays in the composition.
    LaunchedEffect(Unit) {
        RunSequenceThenCallback(fadeIn, slowPulse, mediumPulse, fastPulse, onFinished)
    }
    // Rings and sweep follow the slow pulse; the glow follows the medium one.
    val radar = remember { PageLambda(0, slowPulse, mediumPulse.asState()) }

    Box(modifier = Modifier.fillMaxSize().background(ScreenBackground), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(240.dp)) { radar(this) }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The fade-in spring overshoots, so the logo swells a little past full size.
            Image(
                painter = painterResource(id = R.drawable.ic_launcher_foreground),
                contentDescription = null,
                modifier = Modifier.size(72.dp).graphicsLayer {
                    alpha = fadeIn.value.coerceIn(0f, 1f)
                    scaleX = 0.6f + 0.4f * fadeIn.value
                    scaleY = 0.6f + 0.4f * fadeIn.value
                }
            )
            Spacer(modifier = Modifier.height(14.dp))
            Image(
                painter = painterResource(id = R.drawable.wordmark),
                contentDescription = null,
                modifier = Modifier.height(15.dp).graphicsLayer { alpha = fastPulse.value }
            )
        }
    }
}
