package app.auth2

import androidx.compose.runtime.MutableState
import app.network.AuthRepository

/**
 * Send a password reset request for the provided email address.
 *
 * @property repository Auth repository used to submit the reset request.
 * @property emailState Text field state containing the email address.
 * @property messageState Message state shown after a successful reset request.
 * @property errorState Error state shown when the reset request fails.
 */
class PasswordResetAction(
    private val repository: AuthRepository,
    private val emailState: MutableState<String>,
    private val messageState: MutableState<String?>,
    private val errorState: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // The untrimmed value is sent, while the message below shows the trimmed one.
        val result = runCatching { repository.sendPasswordReset(emailState.value) }
        if (result.isSuccess) {
            messageState.value = "Password reset link sent to ${emailState.value.trim()}"
        }
        // Failures are stored in errorState instead of being thrown to the caller.
        result.onFailure { errorState.value = friendlyAuthError(it) }
    }
}
