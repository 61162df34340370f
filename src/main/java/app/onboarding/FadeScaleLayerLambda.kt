/*
 * Maps one captured progress value onto a graphics layer, and a receiver that is not a
 * GraphicsLayerScope throws ClassCastException.
 */
package app.onboarding

import androidx.compose.ui.graphics.GraphicsLayerScope

/** graphicsLayer: alpha follows progress, offset (1 - progress) * maxOffset scaled by density, scale 0.92 → 1. */
class FadeScaleLayerLambda(
    @JvmField val progress: Float,
    @JvmField val maxOffset: Float,
) : (Any?) -> Any {
    override fun invoke(receiver: Any?): Any {
        receiver as GraphicsLayerScope
        receiver.alpha = progress
        val offset = (1f - progress) * maxOffset
        receiver.translationY = receiver.density * offset
        // At progress 0.5 the scale is 0.96, and this code does not clamp progress outside 0..1.
        val scale = progress * 0.08f + 0.92f
        receiver.scaleX = scale
        receiver.scaleY = scale
        return Unit
    }
}
