package app.auth2

import androidx.compose.runtime.MutableState
import app.network.AuthRepository
import app.network.AuthState

/**
 * Submits the current values of three fields through [createAccount].
 *
 * @property repository Auth repository passed to the request.
 * @property businessName First field whose value is sent.
 * @property email Second field whose value is sent.
 * @property password Third field whose value is sent.
 */
class CreateAccountAction(
    private val repository: AuthRepository,
    private val businessName: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
) {
    /**
     * Values are read at each invocation and passed in the order name, email, password.
     */
    suspend operator fun invoke(): AuthState? {
        return createAccount(
            repository,
            businessName.value,
            email.value,
            password.value,
        )
    }
}
