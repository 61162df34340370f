/*
 * Applies an animated value to a graphics layer: kind 0 uses it as scale on both axes, and any
 * other kind uses it as alpha.
 */
package app.ui.effects

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class PressScaleLayer(
    private val scale: State<Float>,
    val kind: Int
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        when (kind) {
            0 -> {
                scope.scaleX = scale.value
                scope.scaleY = scale.value
            }
            else -> scope.alpha = scale.value
        }
    }
}
