/*
 * Applies one Animatable's value either to a graphics layer or to a canvas, with kind choosing the
 * effect. Layer kinds set alpha and, for some, offset, scale or rotation. Canvas kinds draw a
 * faint track and a gradient fill whose length follows the value. The caller must pass a
 * GraphicsLayerScope or a DrawScope to match the kind.
 */
package app.ui.effects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import app.theme.Palette

// Animation-driven body shared by several layers and canvases; [kind] picks the
// effect and whether the target is a GraphicsLayerScope or a DrawScope.
internal class LayerEffect(
    private val progress: Animatable<Float, AnimationVector1D>,
    val kind: Int
) : (Any) -> Unit {
    override fun invoke(target: Any) {
        // A target of the wrong scope type for the kind fails the cast with a ClassCastException.
        when (kind) {
            0 -> {
                val scope = target as GraphicsLayerScope
                val t = progress.value
                scope.alpha = t
                // density times dp gives pixels, so at t = 0.5 the content sits 11 dp lower and
                // reaches rest at t = 1.
                scope.translationY = scope.density * 22 * (1f - t)
            }
            1 -> (target as GraphicsLayerScope).alpha = progress.value
            // The vertical track runs at x = 19 dp from 20 dp below the top to 20 dp above the
            // bottom; the fill's end moves from top to bottom as progress goes from 0 to 1.
            2 -> with(target as DrawScope) {
                val x = 19.dp.toPx()
                val top = 20.dp.toPx()
                val bottom = size.height - 20.dp.toPx()
                drawLine(
                    Color.White.copy(alpha = 0.12f),
                    Offset(x, top),
                    Offset(x, bottom),
                    strokeWidth = 2.dp.toPx()
                )
                drawLine(
                    Brush.verticalGradient(listOf(Palette.primary, Palette.accent)),
                    Offset(x, top),
                    Offset(x, progress.value * (bottom - top) + top),
                    strokeWidth = 2.dp.toPx()
                )
            }
            3 -> (target as GraphicsLayerScope).alpha = progress.value
            4 -> {
                val scope = target as GraphicsLayerScope
                val t = progress.value
                // Only alpha is clamped; scale and rotation use t as it stands.
                scope.alpha = t.coerceIn(0f, 1f)
                // t = 0 gives scale 0.6 and -18 degrees, and t = 1 gives scale 1 with no rotation.
                val s = 0.6f + 0.4f * t
                scope.scaleX = s
                scope.scaleY = s
                scope.rotationZ = (1f - t) * -18f
            }
            5 -> {
                val scope = target as GraphicsLayerScope
                val t = progress.value
                scope.alpha = t
                scope.translationY = scope.density * 18 * (1f - t)
            }
            6 -> {
                val scope = target as GraphicsLayerScope
                val t = progress.value
                scope.alpha = t
                scope.translationY = scope.density * 10 * (1f - t)
            }
            7 -> (target as GraphicsLayerScope).alpha = progress.value
            // The stroke is as thick as the canvas is tall and has round caps, so the line fills
            // the whole bar; the fill ends at progress times the width.
            8 -> with(target as DrawScope) {
                val y = size.height / 2
                drawLine(
                    Color.White.copy(alpha = 0.12f),
                    Offset(0f, y),
                    Offset(size.width, y),
                    strokeWidth = size.height,
                    cap = StrokeCap.Round
                )
                drawLine(
                    Brush.horizontalGradient(listOf(Palette.primary, Palette.secondary)),
                    Offset(0f, y),
                    Offset(progress.value * size.width, y),
                    strokeWidth = size.height,
                    cap = StrokeCap.Round
                )
            }
            else -> {
                val scope = target as GraphicsLayerScope
                val t = progress.value
                // Shifts right by t dp.
                scope.translationX = scope.density * t
            }
        }
    }
}
