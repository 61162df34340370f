/*
 * Moves the medium pulse from its current value to 1 at constant speed over 520 ms. It suspends
 * until the animation ends or is cancelled.
 */
package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

suspend fun MediumPulseSuspend(mediumPulse: Animatable<Float, AnimationVector1D>)
{
    mediumPulse.animateTo(
        1f,
        tween(
            durationMillis = 520,
            easing = LinearEasing
        )
    )
}
