package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

suspend fun RunSequenceThenCallback(
    fadeIn: Animatable<Float, *>,
    slowPulse: Animatable<Float, *>,
    mediumPulse: Animatable<Float, *>,
    fastPulse: Animatable<Float, *>,
    onFinished: State<() -> Unit>,
)
{
    SequenceLoader(fadeIn, slowPulse, mediumPulse, fastPulse)
    // Holds the final frame for 380 ms. The callback is read from State at call time, so the
    // latest lambda runs.
    delay(380)
    onFinished.value()
}
