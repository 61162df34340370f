package app.onboarding

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import app.theme.Palette
import app.ui.drawing.drawBubble
import app.ui.effects.lerp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Drawing lambdas driven by the animated value held in [state].
 *
 * kind 0 — two faint rings with three colored dots orbiting on the outer one
 * kind 1 — ring that grows and fades with the value, over a radial glow
 * kind 2 — graphicsLayer that applies the value to the layer
 * other — three drifting glow orbs
 */
class OrbitDrawLambda(
    @JvmField val state: State<Float>,
    @JvmField val kind: Int,
) : (Any?) -> Any {
    /**
     * Every branch casts receiver to the type its kind expects, so a receiver of another type
     * throws ClassCastException. The return value is always Unit.
     */
    override fun invoke(receiver: Any?): Any {
        when (kind) {
            0 -> {
                receiver as DrawScope
                // Both rings and the dot orbit are fractions of this radius. The rings sit at 0.98
                // and 0.7 of it, and the dots ride the outer ring at 0.98.
                val radius = receiver.size.minDimension / 2
                val baseColor = Color.White
                val ringStroke = 1f
                receiver.drawCircle(baseColor.copy(alpha = 0.06f), radius * 0.98f, style = Stroke(receiver.density * ringStroke))
                receiver.drawCircle(baseColor.copy(alpha = 0.05f), radius * 0.7f, style = Stroke(receiver.density * ringStroke))
                listOf(MessengerBlue, InstagramPink, WhatsAppGreen).forEachIndexed { index, dotColor ->
                    // dots are spaced a third of a turn apart and rotate with the animated value
                    val angle = index * 2.0943952f + state.value
                    // The dot center is the canvas center shifted by cos/sin of the angle times the
                    // orbit radius. At value 0 the first dot sits at angle 0 and the second at 120
                    // degrees.
                    val center = receiver.center + Offset(
                        cos(angle.toDouble()).toFloat() * radius * 0.98f, sin(angle.toDouble()).toFloat() * radius * 0.98f,
                    )
                    val glowColors = listOf(dotColor.copy(alpha = 0.55f), Color.Transparent)
                    // The glow radius and the dot radius of 9 go through the density. The ring
                    // radii do not; they come straight from the size.
                    val glowRadius = 34f
                    receiver.drawCircle(Brush.radialGradient(glowColors, center, receiver.density * glowRadius), receiver.density * glowRadius, center)
                    receiver.drawCircle(dotColor, receiver.density * 9f, center)
                }
                return Unit
            }
            1 -> {
                receiver as DrawScope
                val radius = receiver.size.minDimension / 2f
                val pulseColor = Palette.pulse
                // At value 0 the first factor is 0.4 and the ring is half of radius. At value 1
                // the factor is 0 and the ring reaches the full radius.
                receiver.drawCircle(
                    pulseColor.copy(alpha = (1.0f - state.value) * 0.4f),
                    (state.value * 0.5f + 0.5f) * radius,
                    style = Stroke(receiver.density * 2f),
                )
                receiver.drawCircle(
                    Brush.radialGradient(listOf(pulseColor.copy(alpha = 0.35f), Color.Transparent)),
                    radius * 0.6f,
                )
                return Unit
            }
            2 -> {
                receiver as GraphicsLayerScope
                receiver.rotationZ = state.value
                return Unit
            }
            else -> {
                receiver as DrawScope
                val width = receiver.size.width
                val height = receiver.size.height
                // The three orbs scale the animated value by 1, 1.3 and 0.7, so they drift out of
                // step. Their sizes are 75%, 60% and 70% of the width.
                receiver.drawBubble(
                    0.42f,
                    Palette.primary,
                    lerp(cos(state.value), 0.15f, 0.2f, width),
                    lerp(sin(state.value), 0.06f, 0.18f, height),
                    width * 0.75f,
                )
                receiver.drawBubble(
                    0.42f,
                    Palette.secondary,
                    lerp(sin(state.value * 1.3f), 0.1f, 0.85f, width),
                    lerp(cos(state.value), 0.08f, 0.3f, height),
                    width * 0.6f,
                )
                receiver.drawBubble(
                    0.42f,
                    Palette.tertiary,
                    lerp(sin(state.value), 0.2f, 0.5f, width),
                    lerp(cos(state.value * 0.7f), 0.05f, 0.95f, height),
                    width * 0.7f,
                )
                return Unit
            }
        }
    }
}
