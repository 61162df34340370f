/*
 * Draws an animated glow backdrop: an infinite transition turns an angle, and a remembered
 * BubbleCanvas draw lambda built from that angle's State, the colours, alpha and progress is
 * handed to a Canvas.
 */
package app.ui.effects

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Three glows drifting slowly on a full turn every 18s, shifted further by [progress]. */
@Composable
fun AnimatedGlowBackground(modifier: Modifier, alpha: Float, colors: List<Color>, progress: () -> Float) {
    val drift = rememberInfiniteTransition(label = "glow")
    // Linear easing from 0 to 2π radians over 18000 ms gives a constant turn rate, restarting at 0
    // after each turn.
    val angle = drift.animateFloat(
        initialValue = 0f,
        targetValue = 6.2831855f,
        animationSpec = infiniteRepeatable(tween(18000, easing = LinearEasing)),
        label = "g"
    )
    // The angle's State object stays the same while it animates, so the lambda is rebuilt only
    // when an input changes, not every frame.
    val draw = remember(progress, colors, angle, alpha) { BubbleCanvas(progress, colors, angle, alpha) }
    Canvas(modifier, onDraw = draw)
}
