/*
 * Turns a button press on the auth screens into one of five operations picked by kind: password
 * sign-in, code entry checked against a pending verification id, saving a business name,
 * submitting a value, or sign-in through the hosting Activity. The secondary constructors fix
 * kinds 0, 3 and 4; kinds 1 and 2 come only from the primary constructor. invoke checks input
 * where a branch needs it, then passes the shared Compose states, focus manager, scope, haptics
 * and shake animation to runAuthAction together with the work to run.
 */
package app.auth2

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import app.network.AuthRepository
import app.network.AuthSession
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope

/**
 * Click handler that runs one auth action chosen by kind. target must be a
 * MutableState<String> for kinds 0 to 3 and a Context for any other kind, or the cast in invoke
 * throws ClassCastException.
 */
class AuthClickAction(
  val kind: Int,
  val session: AuthSession,
  val repository: AuthRepository,
  val inputState: MutableState<String>,
  val errorMessage: MutableState<String?>,
  val serverUrl: MutableState<String>,
  val showServer: MutableState<Boolean>,
  val verificationId: MutableState<String?>,
  val isLoading: MutableState<Boolean>,
  val infoMessage: MutableState<String?>,
  val step: MutableState<AuthStep>,
  val target: Any,
  val focusManager: FocusManager,
  val coroutineScope: CoroutineScope,
  val haptic: HapticFeedback,
  val shake: Animatable<Float, AnimationVector1D>,
) : () -> Unit {
  /**
   * Builds a kind 0 handler, which signs in with email and password through PasswordSignInAction.
   */
  constructor(
    session: AuthSession,
    repository: AuthRepository,
    inputState: MutableState<String>,
    errorMessage: MutableState<String?>,
    focusManager: FocusManager,
    coroutineScope: CoroutineScope,
    serverUrl: MutableState<String>,
    showServer: MutableState<Boolean>,
    verificationId: MutableState<String?>,
    haptic: HapticFeedback,
    shake: Animatable<Float, AnimationVector1D>,
    isLoading: MutableState<Boolean>,
    infoMessage: MutableState<String?>,
    step: MutableState<AuthStep>,
    target: MutableState<String>
  ) : this(
    kind = 0,
    session = session,
    repository = repository,
    inputState = inputState,
    errorMessage = errorMessage,
    serverUrl = serverUrl,
    showServer = showServer,
    verificationId = verificationId,
    isLoading = isLoading,
    infoMessage = infoMessage,
    step = step,
    target = target,
    focusManager = focusManager,
    coroutineScope = coroutineScope,
    haptic = haptic,
    shake = shake
  )

  /**
   * Builds a kind 3 handler that runs submitValue; its parameters have the same types as the kind
   * 0 constructor but in another order, so in a positional call the positions of repository and
   * inputState decide which kind is built.
   */
  constructor(
    session: AuthSession,
    inputState: MutableState<String>,
    focusManager: FocusManager,
    coroutineScope: CoroutineScope,
    errorMessage: MutableState<String?>,
    serverUrl: MutableState<String>,
    showServer: MutableState<Boolean>,
    repository: AuthRepository,
    haptic: HapticFeedback,
    shake: Animatable<Float, AnimationVector1D>,
    verificationId: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    infoMessage: MutableState<String?>,
    step: MutableState<AuthStep>,
    target: MutableState<String>
  ) : this(
    kind = 3,
    session = session,
    repository = repository,
    inputState = inputState,
    errorMessage = errorMessage,
    serverUrl = serverUrl,
    showServer = showServer,
    verificationId = verificationId,
    isLoading = isLoading,
    infoMessage = infoMessage,
    step = step,
    target = target,
    focusManager = focusManager,
    coroutineScope = coroutineScope,
    haptic = haptic,
    shake = shake
  )

  /**
   * Builds a kind 4 handler; the Context is stored in target and unwrapped to an Activity
   * on click.
   */
  constructor(
    context: Context,
    session: AuthSession,
    focusManager: FocusManager,
    coroutineScope: CoroutineScope,
    inputState: MutableState<String>,
    errorMessage: MutableState<String?>,
    serverUrl: MutableState<String>,
    repository: AuthRepository,
    haptic: HapticFeedback,
    shake: Animatable<Float, AnimationVector1D>,
    showServer: MutableState<Boolean>,
    verificationId: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    infoMessage: MutableState<String?>,
    step: MutableState<AuthStep>
  ) : this(
    kind = 4,
    session = session,
    repository = repository,
    inputState = inputState,
    errorMessage = errorMessage,
    serverUrl = serverUrl,
    showServer = showServer,
    verificationId = verificationId,
    isLoading = isLoading,
    infoMessage = infoMessage,
    step = step,
    target = context,
    focusManager = focusManager,
    coroutineScope = coroutineScope,
    haptic = haptic,
    shake = shake
  )

  /**
   * Checks run synchronously here; a branch that fails them sets errorMessage and returns without
   * calling runAuthAction.
   */
  override fun invoke() {
    when (kind) {
      // Kind 0 reads the email from inputState and the password from target; runAuthAction is
      // given inputState as its text state, while kinds 1 to 3 give it target.
      0 ->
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
          inputState,
          false,
          PasswordSignInAction(
            session = session,
            repository = repository,
            email = inputState,
            password = target as MutableState<String>
          )
        )
      1 -> {
        // Read once, so the non-null value that passed the check is the same one handed to
        // VerifyCodeAction.
        val pendingId = verificationId.value
        // Only the length is checked, not the characters: with a pending id, "12345" (5 chars)
        // fails and "123456" passes; a missing id gives the same message as a short code.
        if (pendingId == null || inputState.value.length < 6) {
          errorMessage.value = "Enter the 6-digit code"
        } else {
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
            target as MutableState<String>,
            false,
            VerifyCodeAction(
              session = session,
              verificationId = pendingId,
              code = inputState
            )
          )
        }
      }
      2 -> {
        // Trimming affects only this check: "  A  " trims to "A" (length 1) and is rejected, while
        // saveBusinessName later reads inputState as typed.
        if (inputState.value.trim().length < 2) {
          errorMessage.value = "Enter your business name"
        } else {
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
            target as MutableState<String>,
            false
          ) { saveBusinessName(session = session, inputState = inputState) }
        }
      }
      // Kind 3 has no check here; submitValue itself turns blank input into null.
      3 ->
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
          target as MutableState<String>,
          false
        ) { submitValue(session = session, inputState = inputState) }
      else -> {
        // Unwrap context wrappers until the hosting Activity is found.
        var context = target as Context
        // The walk stops at the first Activity or at the first context that is not a
        // ContextWrapper, so a chain with no Activity leaves activity null.
        var activity: Activity? = null
        while (true) {
          if (context is Activity) {
            activity = context
            break
          }
          if (context !is ContextWrapper) {
            break
          }
          // Steps one layer inward, so nested wrappers are peeled one per pass.
          context = context.baseContext
        }
        // With no Activity the click does nothing: no error is shown and runAuthAction is not
        // called.
        if (activity != null) {
          // Only this branch passes true to runAuthAction, and it passes inputState rather than
          // target because target holds the Context here.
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
            inputState,
            true
          ) { signInWithActivity(session = session, activity = activity) }
        }
      }
    }
  }
}
