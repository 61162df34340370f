package app.auth2

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import app.network.AuthRepository
import app.network.AuthSession
import kotlinx.coroutines.CoroutineScope

// kind 0: target is an AuthStep; kind 1: target is the Context to submit from
internal class SignInKeyboardActions private constructor(
    private val kind: Int,
    private val target: Any,
    private val authRepository: AuthSession,
    private val authController: AuthRepository,
    private val focusManager: FocusManager,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val emailError: MutableState<String>,
    private val passwordError: MutableState<String?>,
    private val loading: MutableState<String?>,
    private val onSuccess: MutableState<Boolean>,
    private val keyboardController: HapticFeedback,
    private val onFailure: MutableState<String?>,
    private val signInScope: CoroutineScope,
    private val snackbarHost: Animatable<Float, AnimationVector1D>,
    private val state: MutableState<AuthStep>,
    private val navigator: MutableState<Boolean>,
    private val mode: MutableState<*>,
) : Function1<KeyboardActionScope, Unit> {

    /**
     * Kind 0 constructor. The chosen AuthStep decides at submit time which sign-in step runs.
     */
    constructor(
        action: AuthStep,
        authRepository: AuthSession,
        authController: AuthRepository,
        email: MutableState<String>,
        password: MutableState<String>,
        focusManager: FocusManager,
        signInScope: CoroutineScope,
        emailError: MutableState<String>,
        passwordError: MutableState<String?>,
        loading: MutableState<String?>,
        keyboardController: HapticFeedback,
        snackbarHost: Animatable<Float, AnimationVector1D>,
        onSuccess: MutableState<Boolean>,
        onFailure: MutableState<String?>,
        state: MutableState<AuthStep>,
        navigator: MutableState<Boolean>,
        mode: MutableState<*>,
    ) : this(
        0,
        action,
        authRepository,
        authController,
        focusManager,
        email,
        password,
        emailError,
        passwordError,
        loading,
        onSuccess,
        keyboardController,
        onFailure,
        signInScope,
        snackbarHost,
        state,
        navigator,
        mode,
    )

    /**
     * Kind 1 constructor. The Context is kept as the target and handed to submitSignInFromContext.
     */
    constructor(
        context: Context,
        focusManager: FocusManager,
        authRepository: AuthSession,
        email: MutableState<String>,
        password: MutableState<String>,
        emailError: MutableState<String>,
        passwordError: MutableState<String?>,
        loading: MutableState<String?>,
        onSuccess: MutableState<Boolean>,
        signInScope: CoroutineScope,
        onFailure: MutableState<String?>,
        authController: AuthRepository,
        keyboardController: HapticFeedback,
        snackbarHost: Animatable<Float, AnimationVector1D>,
        state: MutableState<AuthStep>,
        navigator: MutableState<Boolean>,
        mode: MutableState<*>,
    ) : this(
        1,
        context,
        authRepository,
        authController,
        focusManager,
        email,
        password,
        emailError,
        passwordError,
        loading,
        onSuccess,
        keyboardController,
        onFailure,
        signInScope,
        snackbarHost,
        state,
        navigator,
        mode,
    )

    /**
     * Runs when the keyboard action fires. The scope argument is not used. All state values are
     * read when the action fires, not when the object is built.
     */
    override fun invoke(scope: KeyboardActionScope) {
        // The private constructor only ever sets kind to 0 or 1, so the else branch is always kind
        // 1 with a Context target.
        when (kind) {
            // Only AuthStep.SignIn uses the plain email and password step. Every other action
            // goes to the mode-aware step, which also reads mode.
            0 -> if (target == AuthStep.SignIn) {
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
                    SignInSuspend(
                        authRepository = authRepository,
                        authController = authController,
                        email = email,
                        password = password
                    ),
                )
            } else {
                // Same arguments as the SignIn branch. Only the suspend step differs.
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
                    SignInWithModeSuspend(
                        authRepository,
                        email,
                        password,
                        mode
                    ),
                )
            }
            else -> submitSignInFromContext(
                target as Context,
                focusManager,
                authRepository,
                email,
                password,
                emailError,
                passwordError,
                loading,
                onSuccess,
                signInScope,
                onFailure,
                authController,
                keyboardController,
                snackbarHost,
                state,
                navigator,
                mode,
                false,
            )
        }
    }
}
