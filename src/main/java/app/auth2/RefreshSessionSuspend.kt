package app.auth2

import androidx.compose.runtime.MutableState
import app.network.AuthSession
import java.io.IOException

/**
 * Must be called from a coroutine. Errors are thrown to the caller of invoke, not caught here.
 */
internal class RefreshSessionSuspend(
    private val session: AuthSession,
    private val businessName: MutableState<String>,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        // The name is read first, before any repository call.
        val name = businessName.value
        session.ensureSignedIn()
        // Reads the session only after ensureSignedIn has finished. A missing ID token
        // becomes an IOException carrying a message meant for the user.
        val idToken = AuthSession.session().idToken
            ?: throw IOException("Session expired. Sign in again.")
        return session.refreshSession(idToken, name)
    }
}
