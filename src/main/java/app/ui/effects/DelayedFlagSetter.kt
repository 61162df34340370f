/*
 * Animates the given value from wherever it stands to 1 after a delay staggered by key, then sets
 * the shared flag so that any later run returns at once.
 */
package app.ui.effects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class DelayedFlagSetter(
    private val anim: Animatable<Float, AnimationVector1D>,
    private val key: Int,
    private val revealed: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Key 3 waits 114 ms and key 25 waits the cap of 380 ms; the flag is set only after
        // animateTo returns, so a cancelled run leaves it false and the reveal plays again.
        if (revealed.value) return
        // Staggered by key, capped at ten steps
        anim.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 420,
                delayMillis = (key.coerceAtMost(10)) * 38,
                easing = FastOutSlowInEasing
            )
        )
        revealed.value = true
    }
}
