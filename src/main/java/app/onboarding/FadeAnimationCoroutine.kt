/*
 * Suspend block that fades a value in, and does nothing when animate is false; the scope argument
 * is unused.
 */
package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class FadeAnimationCoroutine(
    private val animate: Boolean,
    private val animatable: Animatable<Float, *>,
    private val delayMillis: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!animate) return
        // It resets to 0 first so each run starts from 0, then tweens to 1 over 620 ms after
        // delayMillis.
        animatable.snapTo(0f)
        animatable.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 620, delayMillis = delayMillis)
        )
    }
}
