package app.ui.effects

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.ui.drawing.drawBubble
import kotlin.math.cos
import kotlin.math.sin
import androidx.compose.runtime.State

// (a * range + start), scaled by the given dimension
fun lerp(a: Float, range: Float, start: Float, dim: Float): Float =
    (a * range + start) * dim

/**
 * Draws three bubbles whose positions follow the progress value and the animation's value.
 * colors must be non-empty; with fewer than three colors, the indices wrap and colors repeat.
 */
internal class BubbleCanvas(
    private val progressProvider: () -> Float,
    private val colors: List<Color>,
    private val animation: State<Float>,
    private val alpha: Float
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val w = scope.size.width
        val h = scope.size.height
        val p = progressProvider()

        scope.drawBubble(
            alpha,
            colors[0],
            lerp(p, 0.25f, cos(animation.value) * 0.15f + 0.2f, w),
            lerp(sin(animation.value), 0.06f, 0.18f, h),
            w * 0.78f
        )
        scope.drawBubble(
            alpha,
            colors[1 % colors.size],
            (sin(animation.value * 1.3f) * 0.1f + 0.85f - 0.3f * p) * w,
            lerp(p, 0.1f, cos(animation.value) * 0.08f + 0.34f, h),
            w * 0.62f
        )
        scope.drawBubble(
            alpha,
            colors[2 % colors.size],
            lerp(p, 0.15f, sin(animation.value) * 0.2f + 0.5f, w),
            lerp(cos(animation.value * 0.7f), 0.05f, 0.95f, h),
            w * 0.72f
        )
    }
}
