package app.auth2

import model.RequestBody
import app.network.AuthRepository
import app.network.AuthState

/**
 * Sends a prepared request through the repository.
 */
class SendRequestAction(
    private val repository: AuthRepository,
    private val request: RequestBody,
) {
    suspend operator fun invoke(): AuthState? {
        // The same prepared request is sent on every invocation; nothing is rebuilt.
        return repository.submit(request)
    }
}
