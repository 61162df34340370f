/*
 * Holds the sign-in screen, which keeps every field, message and flag of the sign-in flow in
 * remembered state and hands the same state objects to the step actions and to the step content.
 * On each recomposition the current AuthStep picks the primary button and the row of text buttons.
 * runAuthAction and sendPhoneCode set the loading flag, and the actions write error or info
 * messages, move the step or store a session. The shake Animatable offsets the whole column
 * sideways, so a failure that animates it moves the form. While the server settings are shown,
 * AuthStepRunner saves their URL before each action it runs.
 */
package app.auth2

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import app.auth.FallbackSupplier
import app.network.AuthSession
import app.network.scaleFadeTransform
import app.onboarding.DashboardContentLambda
import app.theme.BrandColor
import app.theme.LocalAppColors
import app.ui.theme.ScreenBackground
import com.google.firebase.auth.PhoneAuthProvider
import kotlinx.coroutines.launch
import rest.hunter.merchant.HunterApp

object AuthScreens {
    /**
     * The SignIn phase. It owns the states of every sign-in step, shows the current step (class
     * SignInStepContent) in AnimatedContent, and below it the messages, the step's buttons, Google
     * and the server settings. A signed-in outcome leaves the session in the SessionStore, which
     * the app follows.
     */
    @Composable
    @Suppress("UNCHECKED_CAST")
    fun SignInScreen() {
        val context = LocalContext.current
        // The cast throws ClassCastException if the application object is not a HunterApp.
        val app = context.applicationContext as HunterApp
        val repository = app.repo
        // Keyed on the repository, so a new AuthSession is built only when a different repository
        // instance arrives. Otherwise the one from the first composition is kept.
        val session = remember(repository) { AuthSession(app, repository) }
        val focusManager = LocalFocusManager.current
        val haptic = LocalHapticFeedback.current
        val scope = rememberCoroutineScope()
        // Starts at 0. On failure AuthStepRunner animates it with shakeKeyframes, and its value,
        // taken in dp, is the column's horizontal offset below.
        val shake = remember { Animatable(0f) }
        // Only the MutableState class is checked at these casts; the element type is not. A kind
        // that yields a state of another element type fails only where the value is used.
        val step = remember { FallbackSupplier(7)() as MutableState<AuthStep> }
        val email = remember { FallbackSupplier(8)() as MutableState<String> }
        val password = remember { FallbackSupplier(9)() as MutableState<String> }
        val businessName = remember { FallbackSupplier(10)() as MutableState<String> }
        val phone = remember { FallbackSupplier(11)() as MutableState<String> }
        val otpCode = remember { FallbackSupplier(12)() as MutableState<String> }
        // Starts empty. It is written to the session store only when showServer is true at the
        // moment AuthStepRunner runs an action.
        val serverUrl = remember { mutableStateOf("") }
        val errorMessage = remember { mutableStateOf<String?>(null) }
        val infoMessage = remember { mutableStateOf<String?>(null) }
        val isLoading = remember { FallbackSupplier(13)() as MutableState<Boolean> }
        val passwordVisible = remember { FallbackSupplier(14)() as MutableState<Boolean> }
        val showServer = remember { mutableStateOf(false) }
        // handleResult clears it on a SignedIn result, so a later phone sign-in cannot reuse the
        // id of a code already used.
        val verificationId = remember { mutableStateOf<String?>(null) }
        // sendPhoneCode passes this token to Firebase only when resend is true. The Send code
        // button passes false, so it always starts a new verification.
        val resendToken = remember { mutableStateOf<PhoneAuthProvider.ForceResendingToken?>(null) }

        // Back from the mail app, the steps that wait on the account see it as it is now.
        LifecycleResumeEffect(step) {
            // The effect is keyed on the state object, not on its value, so it is not restarted
            // when the step changes; it runs on each resume. runCatching means a failing check
            // neither ends the scope nor sets an error message.
            scope.launch { runCatching { StepCheckAction(repository, step)() } }
            // Nothing is undone on pause. The check launched above is not cancelled here and
            // finishes in the screen's scope.
            onPauseOrDispose { }
        }

        val colors = LocalAppColors.current
        // This one colour set is passed to the step fields and to the server field, so their
        // focus, label and icon colours follow the theme's accent and outline.
        val fieldColors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White, unfocusedTextColor = Color.White, cursorColor = colors.accent,
            focusedBorderColor = colors.accent, unfocusedBorderColor = colors.outline,
            focusedLabelColor = colors.accent, unfocusedLabelColor = colors.textSecondary,
            focusedLeadingIconColor = colors.accent, unfocusedLeadingIconColor = colors.textSecondary,
            focusedTrailingIconColor = colors.textSecondary, unfocusedTrailingIconColor = colors.textSecondary,
        )
        // The primary button of each step; the verify-email step shows none here.
        val primary: Pair<String, () -> Unit>? = when (step.value) {
            // This AuthClickAction constructor takes the password state. The code and
            // business-name buttons below use the constructors that start with a kind number.
            AuthStep.SignIn -> "Sign in" to {
                AuthClickAction(session, repository, email, errorMessage, focusManager, scope, serverUrl, showServer, verificationId, haptic, shake, isLoading, infoMessage, step, password)()
            }
            AuthStep.SignUp -> "Create account" to {
                // forceClearFocus is false. CreateAccountAction reads name, email and password
                // when it runs. For example, a name of " A " trims to one character, createAccount
                // throws "Enter your business name", and friendlyAuthError shows that message as
                // the error.
                runAuthAction(focusManager, scope, serverUrl, verificationId, errorMessage, repository, haptic, shake, isLoading, infoMessage, step, showServer, email, false, CreateAccountAction(repository, businessName, email, password)::invoke)
            }
            AuthStep.Phone -> "Send code" to {
                // resend is false, so any stored token is ignored and Firebase starts a fresh
                // verification for the number.
                sendPhoneCode(context, focusManager, session, email, phone, serverUrl, verificationId, errorMessage, isLoading, scope, infoMessage, repository, haptic, shake, step, showServer, resendToken, false)
            }
            AuthStep.PhoneCode -> "Verify" to {
                // Kind 1 submits otpCode. The Continue button below uses kind 2 with businessName
                // in the same argument position.
                AuthClickAction(1, session, repository, otpCode, errorMessage, serverUrl, showServer, verificationId, isLoading, infoMessage, step, email, focusManager, scope, haptic, shake)()
            }
            AuthStep.BusinessName -> "Continue" to {
                AuthClickAction(2, session, repository, businessName, errorMessage, serverUrl, showServer, verificationId, isLoading, infoMessage, step, email, focusManager, scope, haptic, shake)()
            }
            AuthStep.VerifyEmail -> null
        }
        // Steps without an entry of their own (SignUp, Phone, BusinessName) fall to else and get
        // only Back to sign in.
        val textButtons: List<Pair<AuthTextButtons, () -> Unit>> = when (step.value) {
            AuthStep.SignIn -> listOf(
                AuthTextButtons.FORGOT_PASSWORD to {
                    // Both messages are cleared first, so the only message shown afterwards is the
                    // one PasswordResetAction writes.
                    errorMessage.value = null
                    infoMessage.value = null
                    scope.launch { PasswordResetAction(repository, email, infoMessage, errorMessage)() }
                },
                AuthTextButtons.NEW_ACCOUNT to { step.value = AuthStep.SignUp },
            )
            // Resend passes true, so a token stored by the previous send is reused. Change number
            // only moves the step and keeps the typed number.
            AuthStep.PhoneCode -> listOf(
                AuthTextButtons.RESEND_CODE to {
                    sendPhoneCode(context, focusManager, session, email, phone, serverUrl, verificationId, errorMessage, isLoading, scope, infoMessage, repository, haptic, shake, step, showServer, resendToken, true)
                },
                AuthTextButtons.CHANGE_NUMBER to { step.value = AuthStep.Phone },
            )
            // The resend is launched directly in the screen scope and reports through infoMessage.
            // It does not go through AuthStepRunner, and it is not given the loading flag, haptics
            // or the shake.
            AuthStep.VerifyEmail -> listOf(
                AuthTextButtons.RESEND_EMAIL to { scope.launch { resendVerification(session, infoMessage) } },
                AuthTextButtons.BACK_TO_SIGN_IN to { step.value = AuthStep.SignIn },
            )
            else -> listOf(AuthTextButtons.BACK_TO_SIGN_IN to { step.value = AuthStep.SignIn })
        }

        // Modifier order matters here. The background and the system-bar and keyboard padding come
        // before scrolling, and the shake offset comes last. Because offset moves the drawing
        // without changing the layout, a shake value of 8 shifts the form 8 dp right without
        // resizing it.
        Column(
            Modifier.fillMaxSize().background(ScreenBackground).systemBarsPadding().imePadding()
                .verticalScroll(rememberScrollState()).padding(24.dp)
                .offset { IntOffset(shake.value.dp.roundToPx(), 0) },
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The content classes are called from lambdas: Compose's bridges for classes that implement
            // composable function types don't match the function interfaces.
            AnimatedContent(step.value, transitionSpec = { scaleFadeTransform(this) }, label = "auth step") { action ->
                SignInStepContent(
                    businessName, fieldColors, email, focusManager, scope, isLoading, session, infoMessage, haptic,
                    shake, repository, password, phone, context, step, otpCode, errorMessage, passwordVisible,
                    serverUrl, verificationId, showServer, resendToken,
                )(this, action)
            }
            // Each message is visible only while its state is non-null, and AnimatedVisibility
            // animates it in and out as the state turns non-null or null.
            AnimatedVisibility(errorMessage.value != null) { AuthTextContent(errorMessage, 1)(this) }
            AnimatedVisibility(infoMessage.value != null) { AuthTextContent(infoMessage, 0)(this) }
            // The button is disabled while isLoading is true, so it cannot start a second action
            // while one is running. SwitchableContent also gets the flag to choose what the button
            // shows.
            primary?.let { (label, onClick) ->
                Button(
                    onClick, Modifier.fillMaxWidth().height(52.dp), enabled = !isLoading.value,
                    shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = BrandColor),
                ) { SwitchableContent(0, label, isLoading.value)(this) }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // button.content is the slot each AuthTextButtons entry carries, so the text comes
                // from the enum and only the click comes from the list.
                textButtons.forEach { (button, onClick) -> TextButton(onClick, content = button.content) }
            }
            // Shown only on SignIn and SignUp. The phone button only switches the step and leaves
            // the messages as they are.
            if (step.value == AuthStep.SignIn || step.value == AuthStep.SignUp) {
                Button(
                    { AuthClickAction(context, session, focusManager, scope, email, errorMessage, serverUrl, repository, haptic, shake, showServer, verificationId, isLoading, infoMessage, step)() },
                    Modifier.fillMaxWidth().height(52.dp), enabled = !isLoading.value, shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White),
                ) { GoogleButtonContent(isLoading.value) }
                OutlinedButton(
                    { step.value = AuthStep.Phone }, Modifier.fillMaxWidth().height(52.dp), enabled = !isLoading.value,
                    shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                ) { DashboardContentLambda(Icons.Rounded.Phone, 1)(this) }
            }
            // Hiding the field stops the save in AuthStepRunner, but it keeps the typed URL in
            // serverUrl for the next time the field is shown.
            TextButton({ showServer.value = !showServer.value }) { AuthTextContent(showServer, 2)(this) }
            AnimatedVisibility(showServer.value) { ServerUrlField(serverUrl, fieldColors)(this) }
        }
    }
}
