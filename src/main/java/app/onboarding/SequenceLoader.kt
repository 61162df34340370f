/*
 * Starts the fade and three pulses as staggered children of one coroutine scope and returns only
 * when all of them have finished. If any child fails, the scope cancels the others and rethrows.
 */
package app.onboarding

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun SequenceLoader(
    fadeIn: Animatable<Float, AnimationVector1D>,
    slowPulse: Animatable<Float, AnimationVector1D>,
    mediumPulse: Animatable<Float, AnimationVector1D>,
    fastPulse: Animatable<Float, AnimationVector1D>,
)
{
    coroutineScope {
        val fade = async {
            FadeInSuspend(
                fadeIn
            )
        }

        val slow = async {
            SlowPulseSuspend(
                slowPulse
            )
        }

        // Fade and slow start at 0 ms, medium at 380 ms and fast at 580 ms. The tweens end at
        // 1100, 900 and 1140 ms, so the loader takes at least 1140 ms.
        delay(380)
        val medium = async {
            MediumPulseSuspend(
                mediumPulse
            )
        }

        delay(200)
        val fast = async {
            FastPulseSuspend(
                fastPulse
            )
        }

        fade.await()
        slow.await()
        medium.await()
        fast.await()
    }
}
