package app.auth2

import androidx.compose.runtime.MutableState
import model.RequestBody
import app.network.AuthRepository
import app.network.AuthState

/**
 * Build and send the auth form request.
 */
class SubmitFormAction(
    private val repository: AuthRepository,
    private val email: String,
    private val emailState: MutableState<String>,
) {
    suspend operator fun invoke(): AuthState? {
        // Surrounding whitespace is dropped, so a blank field is sent as an empty string.
        val verificationEvent = emailState.value.trim()
        return repository.submit(RequestBody(email, verificationEvent, null, null, true))
    }
}
