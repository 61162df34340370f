/*
 * Plays the full loader sequence, waits 380 ms, then calls onFinished. The lambda is read from the
 * State at call time, so a callback replaced during the animation is the one that runs.
 */
package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

suspend fun RunSequenceThenCallback(
    fadeIn: Animatable<Float, AnimationVector1D>,
    slowPulse: Animatable<Float, AnimationVector1D>,
    mediumPulse: Animatable<Float, AnimationVector1D>,
    fastPulse: Animatable<Float, AnimationVector1D>,
    onFinished: State<() -> Unit>,
)
{
    SequenceLoader(fadeIn, slowPulse, mediumPulse, fastPulse)
    delay(380)
    onFinished.value()
}
