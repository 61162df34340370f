package app.auth2

import O.a0_2
import androidx.compose.foundation.text.KeyboardActionScope
import app.network.AuthRepository
import app.network.AuthRepository2

/**
 * Any kind other than 0 takes the refresh path.
 */
internal class SessionKeyboardActions(
    private val kind: Int,
    private val authRepository: AuthRepository2,
    private val authController: AuthRepository,
    private val token: a0_2,
    private val emailError: a0_2,
    private val passwordError: a0_2,
    private val loading: a0_2,
    private val onSuccess: a0_2,
    private val onFailure: a0_2,
    private val state: a0_2,
    private val navigator: a0_2,
    private val email: a0_2,
    private val focusManager: f0.g,
    private val signInScope: h4.D_2,
    private val keyboardController: p0.a_2,
    private val snackbarHost: s.c_2,
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(scope: KeyboardActionScope) {
        when (kind) {
            // If the session token is null, nothing is submitted. No loading state, error or
            // navigation changes happen.
            0 -> (sessionTokenState.value as String?)?.let { sessionToken ->
                submitSignIn(
                    focusManager,
                    signInScope,
                    emailError,
                    passwordError,
                    loading,
                    authController,
                    keyboardController,
                    snackbarHost,
                    onSuccess,
                    onFailure,
                    state,
                    navigator,
                    email,
                    false,
                    GetBaseUrlContinuation(
                        authRepository,
                        sessionToken,
                        token
                    ),
                )
            }
            else -> submitSignIn(
                focusManager,
                signInScope,
                emailError,
                passwordError,
                loading,
                authController,
                keyboardController,
                snackbarHost,
                onSuccess,
                onFailure,
                state,
                navigator,
                email,
                false,
                RefreshSessionSuspend(
                    authRepository = authRepository,
                    token = token
                ),
            )
        }
    }
}
