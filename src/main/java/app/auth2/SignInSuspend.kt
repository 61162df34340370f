package app.auth2

import O.a0_2
import app.network.AuthRepository
import app.network.AuthRepository2

internal class SignInSuspend(
    private val authRepository: AuthRepository2,
    private val authController: AuthRepository,
    private val email: a0_2,
    private val password: a0_2,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        // Reading at invoke time uses the latest entered text. A null or non-String value throws
        // here.
        val emailVal = email.value as String
        val passwordVal = password.value as String
        return signInSuspend(authRepository, authController, emailVal, passwordVal)
    }
}
