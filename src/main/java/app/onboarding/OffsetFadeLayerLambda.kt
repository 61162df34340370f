package app.onboarding

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.util.lerp
import kotlin.math.abs

/**
 * graphicsLayer lambdas that shift the layer horizontally by the provided
 * progress and fade it out as the progress moves away from zero.
 *
 * kind 0 — shift by 35% of the width, shrink towards 86%, fade to 40%
 * other — shift by 15% of the width, fade out completely
 */
class OffsetFadeLayerLambda(
    @JvmField val progressProvider: () -> Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any {
    override fun invoke(receiver: Any?): Any {
        receiver as GraphicsLayerScope
        when (kind) {
            0 -> {
                val p = (progressProvider.invoke() as Number).toFloat()
                val width = receiver.size.width
                // The shift keeps the sign of p, so negative progress moves the other way. Scale
                // and alpha use abs(p) and match for both directions. With width 400 and p 0.5 the
                // shift is 70.
                receiver.translationX = width * p * 0.35f
                val scale = lerp(1f, 0.86f, abs(p).coerceIn(0f, 1f))
                receiver.scaleX = scale
                receiver.scaleY = scale
                receiver.alpha = 1f - abs(p).coerceIn(0f, 1f) * 0.6f
                return Unit
            }
            else -> {
                val p = (progressProvider.invoke() as Number).toFloat()
                // With width 400 and p 0.5 the shift is 60.
                receiver.translationX = receiver.size.width * p * 0.15f
                receiver.alpha = 1f - abs(p).coerceIn(0f, 1f)
                return Unit
            }
        }
    }
}
