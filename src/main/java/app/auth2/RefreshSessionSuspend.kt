package app.auth2

import androidx.compose.runtime.MutableState
import app.network.AuthSession
import java.io.IOException

/**
 * Must be called from a coroutine. Errors are thrown to the caller of invoke, not caught here.
 */
internal class RefreshSessionSuspend(
    private val authRepository: AuthSession,
    private val token: MutableState<String>,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        // Fails with an exception if the token value is null or not a String, before any
        // repository call.
        val tokenState = token.value as String
        authRepository.ensureSignedIn()
        // Reads the session only after ensureSignedIn has finished. A missing refresh token
        // becomes an IOException carrying a message meant for the user.
        val refreshToken = AuthSession.session().refreshToken
            ?: throw IOException("Session expired. Sign in again.")
        return authRepository.refreshSession(refreshToken, tokenState)
    }
}
