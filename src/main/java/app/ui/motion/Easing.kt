package app.ui.motion

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing

/** Decelerates: for what comes in. */
val EnterEasing: Easing = LinearOutSlowInEasing
/** Accelerates: for what goes out. */
val ExitEasing: Easing = FastOutLinearInEasing
