package app.auth2

import O.a0_2
import repository.AuthAbortedException
import repository.AuthResult
import app.network.RequestFunctions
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
    private val action: suspend () -> AuthResult?,
    private val launcher: p0.a_2,
    private val dialogHost: s.c_2,
    private val loadingState: a0_2<Boolean>,
    private val urlState: a0_2<String>,
    private val errorState: a0_2<String>,
    private val progressState: a0_2<String>,
    private val resultState: a0_2<String>,
    private val settingsState: a0_2<String>,
    private val lockState: a0_2<Any?>,
    private val busyState: a0_2<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            // The save is inside the try, so a failing save goes to the error branch and still
            // reaches the finally block.
            if (loadingState.value) {
                service.settings.save(urlState.value)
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
            progressState.value = errorMessage(error)
            (launcher as p0.b_2).a(0)
            val config = s.K_2()
            RequestFunctions(7).invoke(config)
            // dialogHost is animated back to 0 with the config that RequestFunctions(7) filled in.
            s.c_2.b(dialogHost, 0.0f, s.L_2(config))
        } finally {
            // This runs after success, abort or error, so the lock and the busy flag are released
            // even when the action throws.
            resetLock(lockState)
            busyState.value = false
        }
    }
}
