package app.auth2

import O.a0_2
import android.content.Context
import androidx.compose.foundation.text.KeyboardActionScope
import app.network.AuthRepository
import app.network.AuthRepository2

// kind 0: target is an AuthAction; kind 1: target is the Context to submit from
internal class SignInKeyboardActions private constructor(
    private val kind: Int,
    private val target: Any,
    private val authRepository: AuthRepository2,
    private val authController: AuthRepository,
    private val focusManager: f0.g,
    private val email: a0_2,
    private val password: a0_2,
    private val emailError: a0_2,
    private val passwordError: a0_2,
    private val loading: a0_2,
    private val onSuccess: a0_2,
    private val keyboardController: p0.a_2,
    private val onFailure: a0_2,
    private val signInScope: h4.D_2,
    private val snackbarHost: s.c_2,
    private val state: a0_2,
    private val navigator: a0_2,
    private val mode: a0_2,
) : Function1<KeyboardActionScope, Unit> {

    /**
     * Kind 0 constructor. The chosen AuthAction decides at submit time which sign-in step runs.
     */
    constructor(
        action: AuthAction,
        authRepository: AuthRepository2,
        authController: AuthRepository,
        email: a0_2,
        password: a0_2,
        focusManager: f0.g,
        signInScope: h4.D_2,
        emailError: a0_2,
        passwordError: a0_2,
        loading: a0_2,
        keyboardController: p0.a_2,
        snackbarHost: s.c_2,
        onSuccess: a0_2,
        onFailure: a0_2,
        state: a0_2,
        navigator: a0_2,
        mode: a0_2,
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
        focusManager: f0.g,
        authRepository: AuthRepository2,
        email: a0_2,
        password: a0_2,
        emailError: a0_2,
        passwordError: a0_2,
        loading: a0_2,
        onSuccess: a0_2,
        signInScope: h4.D_2,
        onFailure: a0_2,
        authController: AuthRepository,
        keyboardController: p0.a_2,
        snackbarHost: s.c_2,
        state: a0_2,
        navigator: a0_2,
        mode: a0_2,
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
            // Only AuthAction.SignIn uses the plain email and password step. Every other action
            // goes to the mode-aware step, which also reads mode.
            0 -> if (target == AuthAction.SignIn) {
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
                    SignInSuspend(
                        authRepository = authRepository,
                        authController = authController,
                        email = email,
                        password = password
                    ),
                )
            } else {
                // Same arguments as the SignIn branch. Only the suspend step differs.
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
