package app.auth2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import app.network.AuthRepository
import app.network.AuthSession
import kotlinx.coroutines.CoroutineScope

/**
 * Any kind other than 0 takes the refresh path.
 */
internal class SessionKeyboardActions(
    private val kind: Int,
    private val authRepository: AuthSession,
    private val authController: AuthRepository,
    private val token: MutableState<String>,
    private val emailError: MutableState<String>,
    private val passwordError: MutableState<String?>,
    private val loading: MutableState<String?>,
    private val onSuccess: MutableState<Boolean>,
    private val onFailure: MutableState<String?>,
    private val state: MutableState<AuthStep>,
    private val navigator: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val focusManager: FocusManager,
    private val signInScope: CoroutineScope,
    private val keyboardController: HapticFeedback,
    private val snackbarHost: Animatable<Float, AnimationVector1D>,
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(scope: KeyboardActionScope) {
        when (kind) {
            // If the session token is null, nothing is submitted. No loading state, error or
            // navigation changes happen.
            0 -> passwordError.value?.let { sessionToken ->
                runAuthAction(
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
                    RequestResetAction(
                        authRepository,
                        sessionToken,
                        token
                    ),
                )
            }
            else -> runAuthAction(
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
