package app.onboarding

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun SequenceLoader(
    fadeIn: Animatable<Float, *>,
    slowPulse: Animatable<Float, *>,
    mediumPulse: Animatable<Float, *>,
    fastPulse: Animatable<Float, *>,
)
{
    // If any animation fails, the scope cancels the rest. The loader returns only when all four
    // have finished.
    coroutineScope {
        val fade = async {
            FadeInSuspend(
                fadeIn as Animatable<Float, AnimationVector1D>
            )
        }

        val slow = async {
            SlowPulseSuspend(
                slowPulse as Animatable<Float, AnimationVector1D>
            )
        }

        // Medium starts at 380 ms and fast at 580 ms, while fade and slow start at 0.
        delay(380)
        val medium = async {
            MediumPulseSuspend(
                mediumPulse as Animatable<Float, AnimationVector1D>
            )
        }

        delay(200)
        val fast = async {
            FastPulseSuspend(
                fastPulse as Animatable<Float, AnimationVector1D>
            )
        }

        // The awaits come after every launch, so the pulses overlap instead of running in
        // sequence.
        fade.await()
        slow.await()
        medium.await()
        fast.await()
    }
}
