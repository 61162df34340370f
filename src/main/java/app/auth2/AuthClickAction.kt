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
 * Click handler that runs one auth action chosen by kind. contextHolder must be a
 * MutableState<String> for kinds 0 to 3 and a Context for any other kind, or the cast in invoke
 * throws ClassCastException.
 */
class AuthClickAction(
  val kind: Int,
  val viewModel: AuthSession,
  val callbacks: AuthRepository,
  val inputState: MutableState<String>,
  val errorMessage: MutableState<String?>,
  val secondaryState: MutableState<String>,
  val loadingState: MutableState<Boolean>,
  val dialogState: MutableState<String?>,
  val isLoading: MutableState<Boolean>,
  val statusState: MutableState<String?>,
  val resultState: MutableState<AuthStep>,
  val contextHolder: Any,
  val focusManager: FocusManager,
  val coroutineScope: CoroutineScope,
  val navigationCallback: HapticFeedback,
  val onComplete: Animatable<Float, AnimationVector1D>,
) : () -> Unit {
  /**
   * Builds a kind 0 handler, which confirms a change through ConfirmChangeAction.
   */
  constructor(
    viewModel: AuthSession,
    callbacks: AuthRepository,
    inputState: MutableState<String>,
    errorMessage: MutableState<String?>,
    focusManager: FocusManager,
    coroutineScope: CoroutineScope,
    secondaryState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    dialogState: MutableState<String?>,
    navigationCallback: HapticFeedback,
    onComplete: Animatable<Float, AnimationVector1D>,
    isLoading: MutableState<Boolean>,
    statusState: MutableState<String?>,
    resultState: MutableState<AuthStep>,
    contextHolder: MutableState<String>
  ) : this(
    kind = 0,
    viewModel = viewModel,
    callbacks = callbacks,
    inputState = inputState,
    errorMessage = errorMessage,
    secondaryState = secondaryState,
    loadingState = loadingState,
    dialogState = dialogState,
    isLoading = isLoading,
    statusState = statusState,
    resultState = resultState,
    contextHolder = contextHolder,
    focusManager = focusManager,
    coroutineScope = coroutineScope,
    navigationCallback = navigationCallback,
    onComplete = onComplete
  )

  /**
   * Builds a kind 3 handler, which submits the input through submitValue.
   */
  constructor(
    viewModel: AuthSession,
    inputState: MutableState<String>,
    focusManager: FocusManager,
    coroutineScope: CoroutineScope,
    errorMessage: MutableState<String?>,
    secondaryState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    callbacks: AuthRepository,
    navigationCallback: HapticFeedback,
    onComplete: Animatable<Float, AnimationVector1D>,
    dialogState: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    statusState: MutableState<String?>,
    resultState: MutableState<AuthStep>,
    contextHolder: MutableState<String>
  ) : this(
    kind = 3,
    viewModel = viewModel,
    callbacks = callbacks,
    inputState = inputState,
    errorMessage = errorMessage,
    secondaryState = secondaryState,
    loadingState = loadingState,
    dialogState = dialogState,
    isLoading = isLoading,
    statusState = statusState,
    resultState = resultState,
    contextHolder = contextHolder,
    focusManager = focusManager,
    coroutineScope = coroutineScope,
    navigationCallback = navigationCallback,
    onComplete = onComplete
  )

  /**
   * Builds a kind 4 handler; the Context is stored in contextHolder and unwrapped to an Activity
   * on click.
   */
  constructor(
    context: Context,
    viewModel: AuthSession,
    focusManager: FocusManager,
    coroutineScope: CoroutineScope,
    inputState: MutableState<String>,
    errorMessage: MutableState<String?>,
    secondaryState: MutableState<String>,
    callbacks: AuthRepository,
    navigationCallback: HapticFeedback,
    onComplete: Animatable<Float, AnimationVector1D>,
    loadingState: MutableState<Boolean>,
    dialogState: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    statusState: MutableState<String?>,
    resultState: MutableState<AuthStep>
  ) : this(
    kind = 4,
    viewModel = viewModel,
    callbacks = callbacks,
    inputState = inputState,
    errorMessage = errorMessage,
    secondaryState = secondaryState,
    loadingState = loadingState,
    dialogState = dialogState,
    isLoading = isLoading,
    statusState = statusState,
    resultState = resultState,
    contextHolder = context,
    focusManager = focusManager,
    coroutineScope = coroutineScope,
    navigationCallback = navigationCallback,
    onComplete = onComplete
  )

  override fun invoke() {
    // Kinds 1 and 2 check the input first; on failure they only set errorMessage and start no
    // work.
    when (kind) {
      0 ->
        runAuthAction(
          focusManager,
          coroutineScope,
          secondaryState,
          dialogState,
          errorMessage,
          callbacks,
          navigationCallback,
          onComplete,
          isLoading,
          statusState,
          resultState,
          loadingState,
          inputState,
          false,
          ConfirmChangeAction(
            repository = viewModel,
            client = callbacks,
            urlState = inputState,
            nameState = contextHolder as MutableState<String>
          )
        )
      1 -> {
        val pendingEmail = dialogState.value
        // The request runs only with a pending value and at least six characters; otherwise only
        // the error message is set.
        if (pendingEmail == null || inputState.value.length < 6) {
          errorMessage.value = "Enter the 6-digit code"
        } else {
          runAuthAction(
            focusManager,
            coroutineScope,
            secondaryState,
            dialogState,
            errorMessage,
            callbacks,
            navigationCallback,
            onComplete,
            isLoading,
            statusState,
            resultState,
            loadingState,
            contextHolder as MutableState<String>,
            false,
            RequestResetAction(
              viewModel = viewModel,
              pendingEmail = pendingEmail,
              inputState = inputState
            )
          )
        }
      }
      2 -> {
        // Trimmed length is what counts, so " A " is rejected while "AB" passes.
        if (inputState.value.trim().length < 2) {
          errorMessage.value = "Enter your business name"
        } else {
          runAuthAction(
            focusManager,
            coroutineScope,
            secondaryState,
            dialogState,
            errorMessage,
            callbacks,
            navigationCallback,
            onComplete,
            isLoading,
            statusState,
            resultState,
            loadingState,
            contextHolder as MutableState<String>,
            false
          ) { sessionRefresh(viewModel = viewModel, inputState = inputState) }
        }
      }
      3 ->
        runAuthAction(
          focusManager,
          coroutineScope,
          secondaryState,
          dialogState,
          errorMessage,
          callbacks,
          navigationCallback,
          onComplete,
          isLoading,
          statusState,
          resultState,
          loadingState,
          contextHolder as MutableState<String>,
          false
        ) { submitValue(viewModel = viewModel, inputState = inputState) }
      else -> {
        // Unwrap context wrappers until the hosting Activity is found.
        var context = contextHolder as Context
        // Walks down the wrapper chain, stopping at the first Activity or at the first context
        // that is not a ContextWrapper.
        var activity: Activity? = null
        while (true) {
          if (context is Activity) {
            activity = context
            break
          }
          if (context !is ContextWrapper) {
            break
          }
          context = context.baseContext
        }
        // When no Activity is found in the chain, the click does nothing and no error is shown.
        if (activity != null) {
          runAuthAction(
            focusManager,
            coroutineScope,
            secondaryState,
            dialogState,
            errorMessage,
            callbacks,
            navigationCallback,
            onComplete,
            isLoading,
            statusState,
            resultState,
            loadingState,
            inputState,
            true
          ) { signInWithActivity(viewModel = viewModel, activity = activity) }
        }
      }
    }
  }
}
