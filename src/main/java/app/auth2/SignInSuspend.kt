/*
 * Wraps password sign-in as a no-argument suspend function, so SignInKeyboardActions can hand it
 * to runAuthAction; it returns signInWithPassword's result unchanged.
 */
package app.auth2

import androidx.compose.runtime.MutableState
import app.network.AuthRepository
import app.network.AuthSession

internal class SignInSuspend(
    private val session: AuthSession,
    private val repository: AuthRepository,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        // Reading at invoke time uses the latest entered text.
        return signInWithPassword(session, repository, email.value, password.value)
    }
}
