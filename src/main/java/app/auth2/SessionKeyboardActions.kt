/*
 * Turns a keyboard submit on the session step into one auth request run through runAuthAction.
 * Kind 0 checks the entered text as a code against the stored verification id. Any other kind
 * sends the same text to RefreshSessionSuspend as the business name. Both paths hand runAuthAction
 * the same shared state holders and the flag false, so loading, error, info and step changes come
 * from that shared routine.
 */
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
 * The kind is fixed at construction, so each instance always submits the same way. The input
 * holder itself is passed on rather than its text, so RefreshSessionSuspend reads the name when it
 * runs, not when this object is built.
 */
internal class SessionKeyboardActions(
    private val kind: Int,
    private val session: AuthSession,
    private val repository: AuthRepository,
    private val input: MutableState<String>,
    private val serverUrl: MutableState<String>,
    private val verificationId: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val infoMessage: MutableState<String?>,
    private val step: MutableState<AuthStep>,
    private val showServer: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val focusManager: FocusManager,
    private val coroutineScope: CoroutineScope,
    private val haptic: HapticFeedback,
    private val shake: Animatable<Float, AnimationVector1D>,
) : Function1<KeyboardActionScope, Unit> {
    /**
     * The scope is not used. Each key press builds a new action object from whatever the state
     * holders contain at that moment.
     */
    override fun invoke(scope: KeyboardActionScope) {
        // Only 0 selects code verification. Every other value, including negative ones, falls
        // through to the session refresh.
        when (kind) {
            // If the verification id is null, nothing is submitted. No loading state, error or
            // navigation changes happen.
            0 -> verificationId.value?.let { id ->
                runAuthAction(
                    focusManager,
                    coroutineScope,
                    serverUrl,
                    verificationId,
                    errorMessage,
                    repository,
                    haptic,
                    shake,
                    isLoading,
                    infoMessage,
                    step,
                    showServer,
                    email,
                    false,
                    VerifyCodeAction(
                        session,
                        id,
                        input
                    ),
                )
            }
            else -> runAuthAction(
                focusManager,
                coroutineScope,
                serverUrl,
                verificationId,
                errorMessage,
                repository,
                haptic,
                shake,
                isLoading,
                infoMessage,
                step,
                showServer,
                email,
                false,
                RefreshSessionSuspend(
                    session = session,
                    businessName = input
                ),
            )
        }
    }
}
