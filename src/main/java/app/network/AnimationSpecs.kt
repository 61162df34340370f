/*
 * Builds the screen transitions for Compose AnimatedContent and two Float keyframe specs for
 * looping or one-off motion. Each transform function runs inside the given transition scope and
 * joins an enter animation with an exit animation through togetherWith.
 */
package app.network

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.KeyframesSpec
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith

/**
 * Enter runs for 450 ms and grows from 97% to full size. Exit runs for 180 ms and grows to 103%,
 * so the old content swells slightly as it fades while the new content settles in.
 */
fun scaleFadeTransform(anim: AnimatedContentTransitionScope<*>) = with(anim) {
    fadeIn(tween(450, easing = LinearOutSlowInEasing)) + scaleIn(tween(450, easing = LinearOutSlowInEasing), initialScale = 0.97f) togetherWith
        (fadeOut(tween(180, easing = FastOutLinearInEasing)) + scaleOut(tween(180, easing = FastOutLinearInEasing), targetScale = 1.03f))
}

fun slideUpTransform(anim: AnimatedContentTransitionScope<*>) = with(anim) {
    // New content rises from half its height below and fades in after a 90 ms delay. Old content
    // fades out in 120 ms and moves up by half its height.
    fadeIn(tween(220, delayMillis = 90)) + slideInVertically { it / 2 } togetherWith
        (fadeOut(tween(120)) + slideOutVertically { -it / 2 })
}

fun fadeTransform(anim: AnimatedContentTransitionScope<*>) = with(anim) {
    fadeIn(tween(220)) togetherWith fadeOut(tween(160))
}

// A short wiggle in the first 600 ms, then rest until the cycle ends.
val wiggleKeyframes: KeyframesSpec<Float> = keyframes {
    durationMillis = 2400
    0f at 0
    // The amplitude falls off every 120 ms (14, -12, 9, -6) and reaches 0 at 600 ms.
    14f at 120
    -12f at 240
    9f at 360
    -6f at 480
    0f at 600
    // Holding 0 until 2400 ms means each repeat of the cycle leaves an 1800 ms pause between
    // wiggles.
    0f at 2400
}

// A single damped shake.
val shakeKeyframes: KeyframesSpec<Float> = keyframes {
    // There are no keyframes at 0 or 420 ms, so the first and last 60 ms interpolate from the
    // animation's initial value and back to its target value.
    durationMillis = 420
    -14f at 60
    12f at 120
    -9f at 180
    7f at 240
    -4f at 300
    2f at 360
}
