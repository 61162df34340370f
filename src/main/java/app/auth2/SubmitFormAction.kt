/*
 * Submits an auth request built from the fixed idToken and the trimmed current business name,
 * returning the repository's AuthState or null.
 */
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
    private val idToken: String,
    private val businessName: MutableState<String>,
) {
    suspend operator fun invoke(): AuthState? {
        val name = businessName.value.trim()
        return repository.submit(RequestBody(idToken, name, null, null, true))
    }
}
