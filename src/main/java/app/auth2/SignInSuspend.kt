package app.auth2

import androidx.compose.runtime.MutableState
import app.network.AuthRepository
import app.network.AuthSession

internal class SignInSuspend(
    private val authRepository: AuthSession,
    private val authController: AuthRepository,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        // Reading at invoke time uses the latest entered text. A null or non-String value throws
        // here.
        val emailVal = email.value as String
        val passwordVal = password.value as String
        return signInSuspend(authRepository, authController, emailVal, passwordVal)
    }
}
