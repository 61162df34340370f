/*
 * Saves the typed name for the session's current user after initializing the session, throwing
 * IOException when there is no user.
 */
package app.auth2

import app.network.AuthSession
import java.io.IOException
import androidx.compose.runtime.MutableState

internal suspend fun saveBusinessName(session: AuthSession, inputState: MutableState<String>): Any? {
    val name = inputState.value
    session.ensureInitialized()
    val user = AuthSession.session().user ?: throw IOException("Session expired. Sign in again.")
    return session.saveBusinessName(user, name)
}
