package app.auth2

import androidx.compose.runtime.MutableState
import app.network.AuthRepository
import app.network.AuthSession
import app.network.AuthState

/**
 * Submits the current values of two fields through [signInWithPassword].
 *
 * @property session Auth session passed to the request.
 * @property repository Backend repository passed to the request.
 * @property email First field whose value is sent.
 * @property password Second field whose value is sent.
 */
class PasswordSignInAction(
    private val session: AuthSession,
    private val repository: AuthRepository,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
) : suspend () -> AuthState? {
    /**
     * Both values are read when the action runs, not when it is built, so the request carries
     * whatever the fields hold at that moment.
     */
    override suspend fun invoke(): AuthState? {
        return signInWithPassword(session, repository, email.value, password.value)
    }
}
