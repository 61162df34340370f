/*
 * A click lambda that fires the long-press haptic before onClick runs, and skips only the haptic
 * when it is turned off.
 */
package app.ui.effects

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/** PressableModifier's click: a haptic tick when enabled, then [onClick]. */
internal class HapticClick(
    private val withHaptics: Boolean,
    private val haptic: HapticFeedback,
    private val onClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (withHaptics) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onClick()
    }
}
