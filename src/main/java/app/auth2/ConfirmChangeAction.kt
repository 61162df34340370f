package app.auth2

import androidx.compose.runtime.MutableState
import app.network.AuthRepository
import app.network.AuthSession
import app.network.AuthState

/**
 * Submits the current values of two fields through [signInSuspend].
 *
 * @property repository Auth repository passed to the request.
 * @property client Backend repository passed to the request.
 * @property urlState First field whose value is sent.
 * @property nameState Second field whose value is sent.
 */
class ConfirmChangeAction(
    private val repository: AuthSession,
    private val client: AuthRepository,
    private val urlState: MutableState<String>,
    private val nameState: MutableState<String>,
) : suspend () -> AuthState? {
    /**
     * Both values are read when the action runs, not when it is built, so the request carries
     * whatever the fields hold at that moment.
     */
    override suspend fun invoke(): AuthState? {
        val baseUrl = urlState.value
        val displayName = nameState.value
        return signInSuspend(repository, client, baseUrl, displayName)
    }
}
