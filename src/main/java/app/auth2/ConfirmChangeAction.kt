package app.auth2

import O.a0_2
import app.network.AuthRepository
import repository.AuthResult
import app.network.SessionStore

/**
 * Submits the current values of two fields through [submitWithSession].
 *
 * @property repository Auth repository passed to the request.
 * @property client Session store passed to the request.
 * @property urlState First field whose value is sent.
 * @property nameState Second field whose value is sent.
 */
class ConfirmChangeAction(
    private val repository: AuthRepository,
    private val client: SessionStore,
    private val urlState: a0_2<String>,
    private val nameState: a0_2<String>,
) : suspend () -> AuthResult? {
    /**
     * Both values are read when the action runs, not when it is built, so the request carries
     * whatever the fields hold at that moment.
     */
    override suspend fun invoke(): AuthResult? {
        val baseUrl = urlState.value
        val displayName = nameState.value
        return submitWithSession(repository, client, baseUrl, displayName)
    }
}
