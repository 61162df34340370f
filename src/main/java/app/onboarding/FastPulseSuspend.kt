/*
 * Moves the fast pulse from its current value to 1 at constant speed over 560 ms. It suspends
 * until the animation ends or is cancelled.
 */
package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

suspend fun FastPulseSuspend(fastPulse: Animatable<Float, AnimationVector1D>)
{
    fastPulse.animateTo(
        1f,
        tween(
            durationMillis = 560,
            easing = LinearEasing
        )
    )
}
