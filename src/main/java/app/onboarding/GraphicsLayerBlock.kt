/*
 * Graphics-layer block that maps progress to opacity in mode 0 and to uniform scale in any other
 * mode. Progress 0 gives alpha 0.35 or scale 0.7, and progress 1 gives 1.
 */
package app.onboarding

import androidx.compose.ui.graphics.GraphicsLayerScope

internal class GraphicsLayerBlock(private val mode: Int, private val progress: Float) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        when (mode) {
            0 -> graphicsLayer.alpha = (progress * 0.65f) + 0.35f
            else -> {
                val scale = (progress * 0.3f) + 0.7f
                graphicsLayer.scaleX = scale
                graphicsLayer.scaleY = scale
            }
        }
    }
}
