/*
 * Springs the fade-in value to 1. A damping ratio of 0.55 is below 1, so the value overshoots
 * before it settles.
 */
package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun FadeInSuspend(fadeIn: Animatable<Float, AnimationVector1D>)
{
    fadeIn.animateTo(
        1f,
        spring(dampingRatio = 0.55f, stiffness = 260f)
    )
}
