/*
 * Packs four unrelated callbacks into one function object that switches on an integer kind. The
 * untyped first and second values are cast differently in each branch. Kind 0 draws animated
 * rings, a sweeping arc and a glow into a DrawScope. Kind 1 registers a LifecycleForwarder for a
 * HunterWebView and returns a ControllerDisposeResult. Kind 2 removes a Runnable from a Handler,
 * and any other kind unlocks a Mutex. The captured values must match the kind, or a cast throws
 * ClassCastException.
 */
package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.observers.ControllerDisposeResult
import app.hunter.web.HunterWebView
import app.hunter.web.LifecycleForwarder
import app.theme.AccentColor
import app.theme.BrandColor
import kotlinx.coroutines.sync.Mutex

class PageLambda(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : (Any?) -> Any?
{
    /**
     * Only kind 0 reads the receiver. Kind 1 returns its result object, and every other kind
     * returns Unit.
     */
    override fun invoke(receiver: Any?): Any?
    {
        return when (kind)
        {
            0 ->
            {
                val scope = receiver as DrawScope
                with(scope) {
                    // This is half the shorter side of the canvas, so every shape sizes against
                    // the smaller dimension.
                    val radius = size.minDimension / 2
                    val progress = (first as Animatable<Float, *>).value
                    // Three rings, each offset along the progress, growing and fading out
                    for (i in 0 until 3)
                    {
                        // For example, at progress 0.5, ring 2 gets wave 0.94, alpha
                        // (1-0.94)*0.35*0.5 ≈ 0.01 and radius 0.967r. At progress 1, every wave
                        // clamps to 1, so all rings are transparent.
                        val wave = (i * 0.22f + progress).coerceAtMost(1f)
                        drawCircle(
                            color = AccentColor.copy(alpha = (1f - wave) * 0.35f * progress),
                            radius = (wave * 0.55f + 0.45f) * radius,
                            style = Stroke(width = 1.5.dp.toPx())
                        )
                    }
                    val sweep = Brush.sweepGradient(
                        colors = listOf(
                            Color.Transparent,
                            BrandColor.copy(alpha = 0.9f),
                            AccentColor,
                            Color.Transparent
                        )
                    )
                    // The arc's box spans 0.3r to 1.7r, which is a circle of radius 0.7r centred
                    // on (r, r).
                    val inset = 0.3f * radius
                    val arcSize = 1.4f * radius
                    // The arc starts at the top (-90°) and turns one full revolution as progress
                    // goes from 0 to 1. Over that run its sweep widens to 110° and its alpha falls
                    // to 0.4.
                    drawArc(
                        brush = sweep,
                        startAngle = -90f + 360f * progress,
                        sweepAngle = progress * 110f,
                        useCenter = false,
                        topLeft = Offset(inset, inset),
                        size = Size(arcSize, arcSize),
                        alpha = 1f - 0.6f * progress,
                        style = Stroke(
                            width = 2.5.dp.toPx(),
                            cap = StrokeCap.Round
                        )
                    )
                    // The glow multiplies the external State value by progress, so it stays
                    // invisible while progress is 0.
                    val glowColor = BrandColor.copy(
                        alpha = (second as State<Float>).value * 0.45f * progress
                    )
                    val glowRadius = radius * 0.7f
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(glowColor, Color.Transparent),
                            radius = glowRadius
                        ),
                        radius = glowRadius
                    )
                }
                Unit
            }

            1 ->
            {
                val controller = second as HunterWebView
                val observer = LifecycleForwarder(controller)
                val owner = first as LifecycleOwner
                owner.lifecycle.addObserver(observer)
                // Nothing here removes the observer. The result keeps owner, observer and
                // controller together.
                ControllerDisposeResult(owner, observer, controller, 0)
            }

            2 ->
            {
                (first as android.os.Handler).removeCallbacks(second as Runnable)
                Unit
            }

            else ->
            {
                // Mutex.unlock(owner) throws IllegalStateException if a different owner holds the
                // lock, so this must be the owner that locked it.
                val owner = (second as OwnedContinuation).owner
                (first as Mutex).unlock(owner)
                Unit
            }
        }
    }
}

/** A continuation that keeps the owner that locked the mutex (kotlinx.coroutines' CancellableContinuationWithOwner). */
interface OwnedContinuation {
    /**
     * Mutex.unlock compares this value by identity against the owner that locked the mutex.
     */
    val owner: Any?
}
