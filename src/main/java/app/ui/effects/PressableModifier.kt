/*
 * Makes a surface shrink toward pressedScale while it is pressed and spring back to 1 on release,
 * with click handling and no ripple. One interaction source feeds both clickable and the pressed
 * state. That state drives the animated scale, which a PressScaleLayer applies through
 * graphicsLayer.
 */
package app.ui.effects

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalHapticFeedback

/**
 * Pressable surface — scale-down spring on press, no ripple indication.
 */
internal class PressableModifier(
    private val pressedScale: Float,
    private val enabled: Boolean,
    private val withHaptics: Boolean,
    private val onClick: () -> Unit
) : (Modifier) -> Modifier {
    /**
     * composed gives each place the modifier is used its own interaction source and animation
     * state.
     */
    override fun invoke(modifier: Modifier): Modifier = modifier.composed {
        val interaction = remember { MutableInteractionSource() }
        val pressed by interaction.collectIsPressedAsState()

        val scale = animateFloatAsState(
            targetValue = if (pressed) pressedScale else 1f,
            animationSpec = spring(dampingRatio = 0.86f, stiffness = 520f),
            label = "press"
        )
        val haptic = LocalHapticFeedback.current

        // The key is the State object, not its value, so the layer is kept across recompositions
        // and reads the latest scale when it draws.
        val layer = remember(scale) {
            PressScaleLayer(scale, 0)
        }
        val click = remember(withHaptics, haptic, onClick) {
            HapticClick(withHaptics, haptic, onClick)
        }

        // clickable must get the same interaction source, or pressed would never become true.
        this
            .graphicsLayer(layer)
            .clickable(
                enabled = enabled,
                interactionSource = interaction,
                indication = null,
                onClick = click
            )
    }
}
