package app.auth2

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Pin
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.network.AuthRepository
import app.network.AuthSession
import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.CoroutineScope

/** AnimatedContent body: dispatch on auth phase. */
class SignInScreen(
    val businessName: MutableState<String>,
    val textFieldColors: TextFieldColors,
    val email: MutableState<String>,
    val authClient: FocusManager,
    val scope: CoroutineScope,
    val isLoading: MutableState<Boolean>,
    val session: AuthSession,
    val infoMessage: MutableState<String?>,
    val settings: HapticFeedback,
    val navigator: Animatable<Float, AnimationVector1D>,
    val repository: AuthRepository,
    val password: MutableState<String>,
    val phone: MutableState<String>,
    val context: Context,
    val currentStep: MutableState<AuthAction>,
    val otpCode: MutableState<String>,
    val errorMessage: MutableState<String?>,
    val passwordVisible: MutableState<Boolean>,
    val serverUrl: MutableState<String>,
    val verificationId: MutableState<String?>,
    val userId: MutableState<Boolean>,
    val resendToken: MutableState<*>
) : @Composable (AnimatedContentScope, AuthAction) -> Unit {
    /**
     * Renders the form for one AuthAction inside a single Column node. Each branch opens and
     * closes its own replaceable group, so switching actions swaps whole subtrees and remembered
     * handlers never cross branches.
     */
    @Composable override fun invoke(contentScope: AnimatedContentScope, action: AuthAction) {
        // Column(verticalArrangement = spacedBy(12.dp)) layout node
        val verticalArrangement = Arrangement.spacedBy(12.dp)
        val modifier = Modifier
        Column(modifier, verticalArrangement) {
            when (action.ordinal) {
                0, 1 -> {
                    // Ordinals 0 and 1 share this branch. Only SignUp adds the business-name field,
                    // ahead of email.
                    if (action == AuthAction.SignUp) {
                        authTitle("Create your shop")
                        val nameValue = businessName.value
                        // Composer.Empty marks the first composition. After that the handler is
                        // rebuilt only when the businessName state object itself changes.
                        val onNameChange = remember(businessName) {
                            // The trailing index differs per field: 0 shop name (sign-up), 1 email, 2
                            // password, 3 phone, 4 code, 5 shop name (step 4).
                            CodeInputHandler(businessName, errorMessage, 0)
                        }
                        AuthTextField(nameValue, onNameChange, "Business name", Icons.Rounded.Storefront, textFieldColors, KeyboardOptions(imeAction = ImeAction.Next))
                    }
                    val emailValue = email.value
                    val onEmailChange = remember(email) {
                        CodeInputHandler(email, errorMessage, 1)
                    }
                    AuthTextField(emailValue, onEmailChange, "Email", Icons.Rounded.Email, textFieldColors, KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next))
                    val passwordValue = password.value
                    // Shows plain text when passwordVisible is true. The trailing-icon lambda built
                    // from StateToggleContent toggles that state.
                    val visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation()
                    val passwordKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Go)
                    val onSubmit = remember(action, authClient, scope, isLoading, session, infoMessage, settings, navigator, repository, email, password, businessName) {
                        // Every input that this handler reads and that can change should appear in the
                        // key list above. Otherwise the remembered instance keeps the old captures.
                        SignInKeyboardActions(action, session, repository, email, password, authClient, scope, serverUrl, verificationId, errorMessage, settings, navigator, isLoading, infoMessage, currentStep, userId, businessName)
                    }
                    // Go on the password keyboard runs the same submit handler that was remembered
                    // above.
                    val keyboardActions = KeyboardActions(onGo = onSubmit)
                    val shape = RoundedCornerShape(16)
                    val fieldModifier = Modifier.fillMaxWidth(1.0f)
                    val onPasswordChange = remember(password) {
                        CodeInputHandler(password, errorMessage, 2)
                    }
                    OutlinedTextField(
                        passwordValue, onPasswordChange, fieldModifier,
                        label = AuthSingletons.passwordLabel, leadingIcon = AuthSingletons.passwordLeadingIcon,
                        trailingIcon = { StateToggleContent(passwordVisible, 1)() },
                        visualTransformation = visualTransformation, keyboardOptions = passwordKeyboardOptions, keyboardActions = keyboardActions, singleLine = true,
                        shape = shape, colors = textFieldColors
                    )
                }
                2 -> {
                    authTitle("Sign in with phone")
                    val phoneValue = phone.value
                    val onPhoneChange = remember(phone) {
                        CodeInputHandler(phone, errorMessage, 3)
                    }
                    val phoneIcon = Icons.Rounded.Phone
                    val phoneKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Go)
                    val onSubmit = remember(phone, context, authClient, repository, currentStep, scope, isLoading, session, infoMessage, settings, navigator) {
                        // The phone flow uses the constructor that takes context and resendToken in
                        // addition to the shared states.
                        SignInKeyboardActions(context, authClient, session, email, phone, serverUrl, verificationId, errorMessage, isLoading, scope, infoMessage, repository, settings, navigator, currentStep, userId, resendToken)
                    }
                    AuthTextField(phoneValue, onPhoneChange, "Phone number (01XXXXXXXXX)", phoneIcon, textFieldColors, phoneKeyboardOptions, KeyboardActions(onGo = onSubmit))
                    authBody("We'll text you a 6-digit code.")
                }
                3 -> {
                    authTitle("Enter the code")
                    val codeValue = otpCode.value
                    val onCodeChange = remember(otpCode) {
                        CodeInputHandler(otpCode, errorMessage, 4)
                    }
                    val pinIcon = Icons.Rounded.Pin
                    val codeKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Go)
                    val onSubmit = remember(authClient, scope, isLoading, session, infoMessage, settings, navigator, repository, otpCode) {
                        // The first argument picks the step. 0 submits otpCode here, and 1 submits
                        // businessName in the next branch. The remaining arguments keep the same
                        // order.
                        SessionKeyboardActions(0, session, repository, otpCode, serverUrl, verificationId, errorMessage, isLoading, infoMessage, currentStep, userId, email, authClient, scope, settings, navigator)
                    }
                    AuthTextField(codeValue, onCodeChange, "6-digit code", pinIcon, textFieldColors, codeKeyboardOptions, KeyboardActions(onGo = onSubmit))
                }
                4 -> {
                    authTitle("Name your shop")
                    authBody("You're signed in. One last step — what's your business called?")
                    val nameValue = businessName.value
                    val onNameChange = remember(businessName) {
                        CodeInputHandler(businessName, errorMessage, 5)
                    }
                    val nameIcon = Icons.Rounded.Storefront
                    val nameKeyboardOptions = KeyboardOptions(imeAction = ImeAction.Go)
                    val onSubmit = remember(authClient, scope, isLoading, session, infoMessage, settings, navigator, repository, businessName) {
                        SessionKeyboardActions(1, session, repository, businessName, serverUrl, verificationId, errorMessage, isLoading, infoMessage, currentStep, userId, email, authClient, scope, settings, navigator)
                    }
                    AuthTextField(nameValue, onNameChange, "Business name", nameIcon, textFieldColors, nameKeyboardOptions, KeyboardActions(onGo = onSubmit))
                }
                5 -> {
                    authTitle("Verify your email")
                    val to = email.value
                    // ifBlank substitutes "your email" for an empty or whitespace-only address, so the
                    // sentence never reads "sent a link to ."
                    authBody("We sent a link to ${to.ifBlank { "your email" }}. Open it, then tap Continue.")
                }
                else -> {
                    // Any ordinal outside 0 to 5 throws, so a new AuthAction
                    // needs its own branch here.
                    throw NoWhenBranchMatchedException()
                }
            }
        }
    }
}
