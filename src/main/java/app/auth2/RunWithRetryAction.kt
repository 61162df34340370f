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
 * Runs an auth action, handles its result or failure, and always clears the lock and busy states.
 *
 * @property service Session store whose settings receive [urlState] when [loadingState] is true.
 * @property action Operation whose non-null result is passed to [handleResult].
 * @property launcher Passed to [handleResult]; also used for feedback on failure.
 * @property dialogHost Animated value driven back to 0 with a keyframe spec on failure.
 * @property loadingState Flag deciding whether [urlState] is saved before running [action].
 * @property urlState Value saved to the settings.
 * @property errorState State passed to [handleResult].
 * @property progressState State passed to [handleResult]; receives the error message on failure.
 * @property resultState State passed to [handleResult].
 * @property settingsState State passed to [handleResult].
 * @property lockState State reset by [resetLock] when the flow finishes.
 * @property busyState Busy flag set to false when the flow finishes.
 */
class RunWithRetryAction(
    private val service: SessionStore,
    private val action: suspend () -> AuthState?,
    private val launcher: HapticFeedback,
    private val dialogHost: Animatable<Float, AnimationVector1D>,
    private val loadingState: MutableState<Boolean>,
    private val urlState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val progressState: MutableState<String?>,
    private val resultState: MutableState<AuthStep>,
    private val settingsState: MutableState<String>,
    private val lockState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            // The save is inside the try, so a failing save goes to the error branch and still
            // reaches the finally block.
            if (loadingState.value) {
                service.setBaseUrl(urlState.value)
            }
            val result = action()
            // A null result is not an error: nothing is handled and the flow goes straight to the
            // finally block.
            if (result != null) {
                handleResult(launcher, errorState, progressState, resultState, settingsState, result)
            }
        } catch (error: AuthAbortedException) {
            // Aborted requests end without an error message.
        } catch (error: Exception) {
            // Aborts are caught by the clause above and never set this message; every other
            // exception is shown.
            progressState.value = friendlyAuthError(error)
            launcher.performHapticFeedback(HapticFeedbackType.LongPress)
            // dialogHost is animated back to 0 with the shake keyframes.
            dialogHost.animateTo(0.0f, shakeKeyframes)
        } finally {
            // This runs after success, abort or error, so the lock and the busy flag are released
            // even when the action throws.
            resetLock(lockState)
            busyState.value = false
        }
    }
}
