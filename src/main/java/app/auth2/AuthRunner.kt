package app.auth2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import app.network.AuthException
import app.network.AuthRepository
import app.network.AuthState
import app.network.NeedsBusinessName
import app.network.NeedsEmailVerification
import app.network.SignedIn
import com.google.firebase.FirebaseException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs one auth step: hides the keyboard, clears the messages, shows loading, and hands the step to
 * AuthStepRunner, which saves the server URL when the server settings are open, routes the outcome
 * and reports a failure.
 */
internal fun runAuthAction(
    focusManager: FocusManager, scope: CoroutineScope, serverUrl: MutableState<String>,
    verificationId: MutableState<String?>, errorMessage: MutableState<String?>, repository: AuthRepository,
    haptic: HapticFeedback, shake: Animatable<Float, AnimationVector1D>, isLoading: MutableState<Boolean>,
    infoMessage: MutableState<String?>, step: MutableState<AuthStep>, showServer: MutableState<Boolean>,
    email: MutableState<String>, forceClearFocus: Boolean, action: suspend () -> Any?,
) {
    focusManager.clearFocus(forceClearFocus)
    errorMessage.value = null
    infoMessage.value = null
    isLoading.value = true
    scope.launch {
        AuthStepRunner(
            repository.sessionStore, { action() as AuthState? }, haptic, shake, showServer, serverUrl,
            verificationId, errorMessage, step, email, infoMessage, isLoading,
        )()
    }
}

/**
 * Signed in: the session is stored and the app moves on from it, and a phone code's verification id is
 * used up. Other outcomes open their step.
 */
internal fun handleResult(
    haptic: HapticFeedback,
    verificationId: MutableState<String?>,
    errorMessage: MutableState<String?>,
    step: MutableState<AuthStep>,
    email: MutableState<String>,
    result: AuthState,
) {
    when (result) {
        is SignedIn -> verificationId.value = null
        is NeedsBusinessName -> step.value = AuthStep.BusinessName
        is NeedsEmailVerification -> {
            result.email?.let { email.value = it }
            step.value = AuthStep.VerifyEmail
        }
    }
}

/** Clears the message that stood while the step ran. */
internal fun clearMessage(state: MutableState<String?>) {
    state.value = null
}

/** The text shown for a failed auth step: the service's own message, or a plain one. */
fun friendlyAuthError(e: Throwable): String = when (e) {
    is AuthException, is FirebaseException -> e.message
    is IOException -> "Can't reach the server. Check your connection and try again."
    else -> e.message
} ?: "Something went wrong. Try again."
