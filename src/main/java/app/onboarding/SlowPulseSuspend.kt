package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

suspend fun SlowPulseSuspend(slowPulse: Animatable<Float, AnimationVector1D>)
{
    // The slowest pulse runs linearly over 1100 ms, so it finishes last among the pulses.
    slowPulse.animateTo(
        1f,
        tween(
            durationMillis = 1100,
            easing = LinearEasing
        )
    )
}
