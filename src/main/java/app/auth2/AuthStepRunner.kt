package app.auth2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import repository.AuthAbortedException
import app.network.AuthState
import app.network.shakeKeyframes
import app.network.SessionStore

/**
 * Runs an auth action, handles its result or failure, and always clears the info and busy states.
 *
 * @property sessionStore Session store whose settings receive [serverUrl] when [showServer] is true.
 * @property action Operation whose non-null result is passed to [handleResult].
 * @property haptic Passed to [handleResult]; also used for feedback on failure.
 * @property shake Animated value driven back to 0 with a keyframe spec on failure.
 * @property showServer Flag deciding whether [serverUrl] is saved before running [action].
 * @property serverUrl Value saved to the settings.
 * @property verificationId State passed to [handleResult].
 * @property errorMessage State passed to [handleResult]; receives the error message on failure.
 * @property step State passed to [handleResult].
 * @property email State passed to [handleResult].
 * @property infoMessage State reset by [clearMessage] when the flow finishes.
 * @property isLoading Busy flag set to false when the flow finishes.
 */
class AuthStepRunner(
    private val sessionStore: SessionStore,
    private val action: suspend () -> AuthState?,
    private val haptic: HapticFeedback,
    private val shake: Animatable<Float, AnimationVector1D>,
    private val showServer: MutableState<Boolean>,
    private val serverUrl: MutableState<String>,
    private val verificationId: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val step: MutableState<AuthStep>,
    private val email: MutableState<String>,
    private val infoMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            // The save is inside the try, so a failing save goes to the error branch and still
            // reaches the finally block.
            if (showServer.value) {
                sessionStore.setBaseUrl(serverUrl.value)
            }
            val result = action()
            // A null result is not an error: nothing is handled and the flow goes straight to the
            // finally block.
            if (result != null) {
                handleResult(haptic, verificationId, errorMessage, step, email, result)
            }
        } catch (error: AuthAbortedException) {
            // Aborted requests end without an error message.
        } catch (error: Exception) {
            // Aborts are caught by the clause above and never set this message; every other
            // exception is shown.
            errorMessage.value = friendlyAuthError(error)
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            // shake is animated back to 0 with the shake keyframes.
            shake.animateTo(0.0f, shakeKeyframes)
        } finally {
            // This runs after success, abort or error, so the info message and busy flag are cleared
            // even when the action throws.
            clearMessage(infoMessage)
            isLoading.value = false
        }
    }
}
