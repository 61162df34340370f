/*
 * Draws the form of one sign-in step inside the screen's AnimatedContent and picks the branch by
 * the step's ordinal. Each field's change handler and each keyboard Go handler is cached in the
 * composition with rememberedValue. It is rebuilt only when one of its keys reports a change, so
 * the same instances survive recomposition. Change handlers are ValueChangeHandler with a
 * per-field index. Go handlers are SignInKeyboardActions on the email and phone steps and
 * SessionKeyboardActions on the code and business-name steps. All states are the screen's own
 * objects, so what a field writes is what the screen's buttons read.
 */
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
import androidx.compose.runtime.currentComposer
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

/** AnimatedContent body: dispatch on auth step. */
class SignInStepContent(
    val businessName: MutableState<String>,
    val textFieldColors: TextFieldColors,
    val email: MutableState<String>,
    val focusManager: FocusManager,
    val scope: CoroutineScope,
    val isLoading: MutableState<Boolean>,
    val session: AuthSession,
    val infoMessage: MutableState<String?>,
    val haptic: HapticFeedback,
    val shake: Animatable<Float, AnimationVector1D>,
    val repository: AuthRepository,
    val password: MutableState<String>,
    val phone: MutableState<String>,
    val context: Context,
    val currentStep: MutableState<AuthStep>,
    val otpCode: MutableState<String>,
    val errorMessage: MutableState<String?>,
    val passwordVisible: MutableState<Boolean>,
    val serverUrl: MutableState<String>,
    val verificationId: MutableState<String?>,
    val showServer: MutableState<Boolean>,
    val resendToken: MutableState<*>
) : @Composable (AnimatedContentScope, AuthStep) -> Unit {
    /**
     * Renders the form for one AuthStep inside a single Column node. Each branch opens and
     * closes its own replaceable group, so switching actions swaps whole subtrees and remembered
     * handlers never cross branches.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable override fun invoke(contentScope: AnimatedContentScope, action: AuthStep) {
        // Column(verticalArrangement = spacedBy(12.dp)) layout node
        val verticalArrangement = Arrangement.spacedBy(12.dp)
        // A plain Modifier, so the Column wraps its fields and the 12 dp spacing is the only
        // layout it adds.
        val modifier = Modifier
        Column(modifier, verticalArrangement) {
        // currentComposer is read inside the Column's content, so every group below is opened
        // within the Column's own group.
        val composer = currentComposer
        // Branching on the ordinal ties each branch to the declaration order of AuthStep: 0
        // SignIn, 1 SignUp, 2 PhoneCode follows Phone at 2 and 3, 4 BusinessName, 5 VerifyEmail.
        // Reordering the enum silently changes which form a step shows.
        when (action.ordinal) {
            0, 1 -> {
                // Every startReplaceableGroup must meet exactly one endReplaceableGroup on the
                // same path. Otherwise the composer's group stack is left unbalanced for the rest
                // of the composition.
                composer.startReplaceableGroup(-1894944980)
                // This inner group holds only the optional name field. For SignIn it opens and
                // closes empty, so the email and password groups after it sit in the same place
                // for both steps.
                composer.startReplaceableGroup(-615317217)
                // Ordinals 0 and 1 share this branch. Only SignUp adds the business-name field,
                // ahead of email.
                if (action == AuthStep.SignUp) {
                    authTitle("Create your shop")
                    // Reading value here subscribes this composition to the name, so each
                    // keystroke recomposes the field with the new text.
                    val nameValue = businessName.value
                    composer.startReplaceableGroup(-615312986)
                    val nameChanged = composer.changed(businessName)
                    // rememberedValue returns the next slot of this group. Reading and then
                    // writing that same slot keeps each field's handler in its own slot.
                    var onNameChange = composer.rememberedValue()
                    // Composer.Empty marks the first composition. After that the handler is
                    // rebuilt only when the businessName state object itself changes.
                    if (nameChanged || onNameChange === Composer.Empty) {
                        // The trailing index differs per field: 0 shop name (sign-up), 1 email, 2
                        // password, 3 phone, 4 code, 5 shop name (step 4).
                        onNameChange = ValueChangeHandler(businessName, errorMessage, 0)
                        // The handler is stored in the slot that rememberedValue read, so the next
                        // composition finds it there and skips the rebuild.
                        composer.updateRememberedValue(onNameChange)
                    }
                    composer.endReplaceableGroup()
                    // With no keyboard actions given, ImeAction.Next falls back to the default
                    // behaviour, which moves focus on to the email field. The cast checks only
                    // that the handler is a one-argument function; the String parameter type is
                    // not checked.
                    AuthTextField(nameValue, onNameChange as (String) -> Unit, "Business name", Icons.Rounded.Storefront, textFieldColors, KeyboardOptions(imeAction = ImeAction.Next), null)
                }
                composer.endReplaceableGroup()
                val emailValue = email.value
                composer.startReplaceableGroup(-615304929)
                val emailChanged = composer.changed(email)
                var onEmailChange = composer.rememberedValue()
                if (emailChanged || onEmailChange === Composer.Empty) {
                    onEmailChange = ValueChangeHandler(email, errorMessage, 1)
                    composer.updateRememberedValue(onEmailChange)
                }
                composer.endReplaceableGroup()
                // Like the name field, Next moves focus on, here to the password field. The Email
                // keyboard type only changes the keyboard layout and does not check the address.
                AuthTextField(emailValue, onEmailChange as (String) -> Unit, "Email", Icons.Rounded.Email, textFieldColors, KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next), null)
                val passwordValue = password.value
                // Shows plain text when passwordVisible is true. The trailing-icon lambda built
                // from StateToggleContent toggles that state.
                val visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation()
                // Go rather than Done, so the keyboard's action key reaches the onGo handler built
                // below. Any other IME action would not reach it.
                val passwordKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Go)
                // Each changed or changedInstance call stores its value in the next slot of this
                // group, so the keys must be checked in the same order on every composition.
                composer.startReplaceableGroup(-615265967)
                // Any change of the action, or of an input below, rebuilds the handler.
                val submitChanged = composer.changed(action) or
                    // changedInstance compares by identity and is used for plain objects such as
                    // the scope, session and shake. changed compares with equals and is used for
                    // the MutableState keys.
                    composer.changedInstance(focusManager) or composer.changedInstance(scope) or composer.changed(isLoading) or
                    composer.changedInstance(session) or composer.changed(infoMessage) or composer.changedInstance(haptic) or
                    composer.changedInstance(shake) or composer.changedInstance(repository) or composer.changed(email) or
                    composer.changed(password) or composer.changed(businessName)
                // On the first composition this returns Composer.Empty. After that it returns the
                // handler stored below.
                var onSubmit = composer.rememberedValue()
                if (submitChanged || onSubmit === Composer.Empty) {
                    // Every input that this handler reads and that can change should appear in the
                    // key list above. Otherwise the remembered instance keeps the old captures.
                    onSubmit = SignInKeyboardActions(action, session, repository, email, password, focusManager, scope, serverUrl, verificationId, errorMessage, haptic, shake, isLoading, infoMessage, currentStep, showServer, businessName)
                    composer.updateRememberedValue(onSubmit)
                }
                composer.endReplaceableGroup()
                // Go on the password keyboard runs the same submit handler that was remembered
                // above.
                val keyboardActions = KeyboardActions(onGo = onSubmit as KeyboardActionScope.() -> Unit)
                // The Int is a percent, the same 16 percent corners AuthTextField uses, because
                // this field is built here rather than through that function.
                val shape = RoundedCornerShape(16)
                // fillMaxWidth(1.0f) takes the full width, the same as the fillMaxWidth() of the
                // other fields.
                val fieldModifier = Modifier.fillMaxWidth(1.0f)
                composer.startReplaceableGroup(-615295166)
                val passwordChanged = composer.changed(password)
                var onPasswordChange = composer.rememberedValue()
                if (passwordChanged || onPasswordChange === Composer.Empty) {
                    onPasswordChange = ValueChangeHandler(password, errorMessage, 2)
                    composer.updateRememberedValue(onPasswordChange)
                }
                composer.endReplaceableGroup()
                // Built directly rather than through AuthTextField, because it needs a trailing
                // icon and a visual transformation, and AuthTextField has no parameters for
                // either.
                OutlinedTextField(
                    passwordValue, onPasswordChange as (String) -> Unit, fieldModifier,
                    label = PasswordFieldSlots.passwordLabel, leadingIcon = PasswordFieldSlots.passwordLeadingIcon,
                    trailingIcon = { StateToggleContent(passwordVisible, 1)() },
                    visualTransformation = visualTransformation, keyboardOptions = passwordKeyboardOptions, keyboardActions = keyboardActions, singleLine = true,
                    shape = shape, colors = textFieldColors
                )
                // Closes the branch group opened at -1894944980. The inner -615317217 group was
                // already closed after the optional name field.
                composer.endReplaceableGroup()
            }
            2 -> {
                // The phone branch shows one field and a hint, and its Go handler is the branch's
                // only action.
                composer.startReplaceableGroup(-1892900716)
                authTitle("Sign in with phone")
                val phoneValue = phone.value
                composer.startReplaceableGroup(-615247681)
                val phoneChanged = composer.changed(phone)
                var onPhoneChange = composer.rememberedValue()
                if (phoneChanged || onPhoneChange === Composer.Empty) {
                    onPhoneChange = ValueChangeHandler(phone, errorMessage, 3)
                    composer.updateRememberedValue(onPhoneChange)
                }
                composer.endReplaceableGroup()
                val phoneIcon = Icons.Rounded.Phone
                val phoneKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Go)
                composer.startReplaceableGroup(-615239306)
                // context is a key because the handler holds it. A new context instance yields a
                // new handler instead of one still holding the old context.
                val submitChanged = composer.changed(phone) or composer.changedInstance(context) or
                    composer.changedInstance(focusManager) or composer.changedInstance(repository) or
                    composer.changed(currentStep) or composer.changedInstance(scope) or composer.changed(isLoading) or
                    composer.changedInstance(session) or composer.changed(infoMessage) or
                    composer.changedInstance(haptic) or composer.changedInstance(shake)
                // On the first composition this returns Composer.Empty. After that it returns the
                // SignInKeyboardActions stored below.
                var onSubmit = composer.rememberedValue()
                if (submitChanged || onSubmit === Composer.Empty) {
                    // The phone flow uses the constructor that takes context and resendToken in
                    // addition to the shared states.
                    onSubmit = SignInKeyboardActions(context, focusManager, session, email, phone, serverUrl, verificationId, errorMessage, isLoading, scope, infoMessage, repository, haptic, shake, currentStep, showServer, resendToken)
                    composer.updateRememberedValue(onSubmit)
                }
                composer.endReplaceableGroup()
                // KeyboardActions is passed directly here, so AuthTextField's null fallback to
                // Default does not apply, and Go runs onSubmit.
                AuthTextField(phoneValue, onPhoneChange as (String) -> Unit, "Phone number (01XXXXXXXXX)", phoneIcon, textFieldColors, phoneKeyboardOptions, KeyboardActions(onGo = onSubmit as KeyboardActionScope.() -> Unit))
                authBody("We'll text you a 6-digit code.")
                // This closes the phone branch group after authBody, so the hint text belongs to
                // the group as well.
                composer.endReplaceableGroup()
            }
            3 -> {
                // The code step is shown after a code is sent. Its field edits otpCode, which is
                // also the input of the Go handler below.
                composer.startReplaceableGroup(-1892366369)
                authTitle("Enter the code")
                val codeValue = otpCode.value
                composer.startReplaceableGroup(-615230584)
                val codeChanged = composer.changed(otpCode)
                var onCodeChange = composer.rememberedValue()
                if (codeChanged || onCodeChange === Composer.Empty) {
                    onCodeChange = ValueChangeHandler(otpCode, errorMessage, 4)
                    composer.updateRememberedValue(onCodeChange)
                }
                composer.endReplaceableGroup()
                val pinIcon = Icons.Rounded.Pin
                // NumberPassword asks for a digit keyboard. No visual transformation is set, so
                // the typed digits stay visible.
                val codeKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Go)
                composer.startReplaceableGroup(-615221099)
                val submitChanged = composer.changedInstance(focusManager) or composer.changedInstance(scope) or
                    composer.changed(isLoading) or composer.changedInstance(session) or composer.changed(infoMessage) or
                    composer.changedInstance(haptic) or composer.changedInstance(shake) or
                    // Unlike the email branch, the action is not a key here. This branch is only
                    // ever reached for PhoneCode, so its handler's step never varies.
                    composer.changedInstance(repository) or composer.changed(otpCode)
                var onSubmit = composer.rememberedValue()
                if (submitChanged || onSubmit === Composer.Empty) {
                    // The first argument picks the step. 0 submits otpCode here, and 1 submits
                    // businessName in the next branch. The remaining arguments keep the same
                    // order.
                    onSubmit = SessionKeyboardActions(0, session, repository, otpCode, serverUrl, verificationId, errorMessage, isLoading, infoMessage, currentStep, showServer, email, focusManager, scope, haptic, shake)
                    composer.updateRememberedValue(onSubmit)
                }
                composer.endReplaceableGroup()
                AuthTextField(codeValue, onCodeChange as (String) -> Unit, "6-digit code", pinIcon, textFieldColors, codeKeyboardOptions, KeyboardActions(onGo = onSubmit as KeyboardActionScope.() -> Unit))
                composer.endReplaceableGroup()
            }
            4 -> {
                // handleResult moves to this step when a sign-in returns NeedsBusinessName, so the
                // user is already signed in when this form shows.
                composer.startReplaceableGroup(-1891808927)
                authTitle("Name your shop")
                authBody("You're signed in. One last step — what's your business called?")
                val nameValue = businessName.value
                composer.startReplaceableGroup(-615209082)
                val nameChanged = composer.changed(businessName)
                var onNameChange = composer.rememberedValue()
                if (nameChanged || onNameChange === Composer.Empty) {
                    onNameChange = ValueChangeHandler(businessName, errorMessage, 5)
                    composer.updateRememberedValue(onNameChange)
                }
                composer.endReplaceableGroup()
                val nameIcon = Icons.Rounded.Storefront
                // No keyboard type is set, so the default text keyboard is shown, with Go as its
                // action key.
                val nameKeyboardOptions = KeyboardOptions(imeAction = ImeAction.Go)
                composer.startReplaceableGroup(-615201846)
                val submitChanged = composer.changedInstance(focusManager) or composer.changedInstance(scope) or
                    composer.changed(isLoading) or composer.changedInstance(session) or composer.changed(infoMessage) or
                    composer.changedInstance(haptic) or composer.changedInstance(shake) or
                    // These are the same keys as the code branch, with businessName in place of
                    // otpCode.
                    composer.changedInstance(repository) or composer.changed(businessName)
                var onSubmit = composer.rememberedValue()
                if (submitChanged || onSubmit === Composer.Empty) {
                    // This handler is rebuilt only when a key changes. Typing changes
                    // businessName's value, not the state object, so it does not rebuild the
                    // handler.
                    onSubmit = SessionKeyboardActions(1, session, repository, businessName, serverUrl, verificationId, errorMessage, isLoading, infoMessage, currentStep, showServer, email, focusManager, scope, haptic, shake)
                    composer.updateRememberedValue(onSubmit)
                }
                composer.endReplaceableGroup()
                AuthTextField(nameValue, onNameChange as (String) -> Unit, "Business name", nameIcon, textFieldColors, nameKeyboardOptions, KeyboardActions(onGo = onSubmit as KeyboardActionScope.() -> Unit))
                composer.endReplaceableGroup()
            }
            5 -> {
                // This step has no field and no Go handler. It only reads email, so it recomposes
                // when handleResult copies a NeedsEmailVerification address into that state.
                composer.startReplaceableGroup(-1891263668)
                authTitle("Verify your email")
                val to = email.value
                // ifBlank substitutes "your email" for an empty or whitespace-only address, so the
                // sentence never reads "sent a link to ."
                authBody("We sent a link to ${to.ifBlank { "your email" }}. Open it, then tap Continue.")
                // This single group opens and closes around the two texts, and nothing else is
                // remembered in it.
                composer.endReplaceableGroup()
            }
            else -> {
                composer.startReplaceableGroup(-615316724)
                composer.endReplaceableGroup()
                // Any ordinal outside 0 to 5 closes an empty group and throws, so a new AuthStep
                // needs its own branch here.
                throw NoWhenBranchMatchedException()
            }
        }
        }
    }
}
