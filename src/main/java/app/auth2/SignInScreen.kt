package app.auth2

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Pin
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.network.AuthRepository
import app.network.AuthSession
import kotlin.NoWhenBranchMatchedException

/** AnimatedContent body: dispatch on auth phase. */
class SignInScreen(
    val businessName: MutableState<String>,
    val textFieldColors: TextFieldColors,
    val email: MutableState<String>,
    val authClient: f0.g,
    val scope: h4.D_2,
    val isLoading: MutableState<*>,
    val session: AuthSession,
    val infoMessage: MutableState<*>,
    val settings: p0.a_2,
    val navigator: s.c_2,
    val repository: AuthRepository,
    val password: MutableState<String>,
    val phone: MutableState<String>,
    val context: Context,
    val currentStep: MutableState<*>,
    val otpCode: MutableState<String>,
    val errorMessage: MutableState<String?>,
    val passwordVisible: MutableState<Boolean>,
    val serverUrl: MutableState<*>,
    val verificationId: MutableState<*>,
    val userId: MutableState<*>,
    val resendToken: MutableState<*>
) : Function4<AnimatedContentScope, AuthAction, Composer, Int, Unit> {
    /**
     * Renders the form for one AuthAction inside a single Column node. Each branch opens and
     * closes its own replaceable group, so switching actions swaps whole subtrees and remembered
     * handlers never cross branches.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(contentScope: AnimatedContentScope, action: AuthAction, composer: Composer, changed: Int) {
        // Column(verticalArrangement = spacedBy(12.dp)) layout node
        val verticalArrangement = Arrangement.spacedBy(12.dp)
        val modifier = Modifier
        val measurePolicy = columnMeasurePolicy(verticalArrangement, Alignment.Start, composer, 6)
        val compositeKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val materialized = composer.materializeModifier(modifier)
        val factory = ComposeUiNode.Constructor
        composer.startReusableNode()
        // A node is created only during first insertion. On recomposition the existing node is
        // reused and only its setters run.
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        // The key hash is re-applied only on insertion or when it differs from the remembered one,
        // so SetCompositeKeyHash runs once per change rather than on every recomposition.
        if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
            composer.updateRememberedValue(compositeKeyHash)
            composer.apply(compositeKeyHash, setCompositeKeyHash)
        }
        Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
        when (action.ordinal) {
            0, 1 -> {
                composer.startReplaceableGroup(-1894944980)
                composer.startReplaceableGroup(-615317217)
                // Ordinals 0 and 1 share this branch. Only SignUp adds the business-name field,
                // ahead of email.
                if (action == AuthAction.SignUp) {
                    authTitle("Create your shop", composer, 6)
                    val nameValue = businessName.value
                    composer.startReplaceableGroup(-615312986)
                    val nameChanged = composer.changed(businessName)
                    var onNameChange = composer.rememberedValue()
                    // Composer.Empty marks the first composition. After that the handler is
                    // rebuilt only when the businessName state object itself changes.
                    if (nameChanged || onNameChange === Composer.Empty) {
                        // The trailing index differs per field: 0 shop name (sign-up), 1 email, 2
                        // password, 3 phone, 4 code, 5 shop name (step 4).
                        onNameChange = ValueChangeHandler(businessName, errorMessage, 0)
                        composer.updateRememberedValue(onNameChange)
                    }
                    composer.endReplaceableGroup()
                    authTextField(nameValue, onNameChange as (String) -> Unit, "Business name", r0.c_2.C(), textFieldColors, KeyboardOptions(imeAction = ImeAction.Next), null, composer, 196992, 64)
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
                authTextField(emailValue, onEmailChange as (String) -> Unit, "Email", Icons.Rounded.Email, textFieldColors, KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next), null, composer, 196992, 64)
                val passwordValue = password.value
                // Shows plain text when passwordVisible is true. The trailing-icon lambda built
                // from StateToggleContent toggles that state.
                val visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation()
                val passwordKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Go)
                composer.startReplaceableGroup(-615265967)
                // The action's bits sit in 0x70. A value of 0x20 means the caller already knows
                // the action changed, which forces a rebuild. Other values, such as 0x00 (xor
                // gives 48 > 32), fall back to composer.changed(action). 0x10 and 0x30 give 32 and
                // 0, so they never trigger it.
                val submitChanged = (((changed and 0x70 xor 0x30) > 32 && composer.changed(action)) || (changed and 0x30) == 32) or
                    composer.changedInstance(authClient) or composer.changedInstance(scope) or composer.changed(isLoading) or
                    composer.changedInstance(session) or composer.changed(infoMessage) or composer.changedInstance(settings) or
                    composer.changedInstance(navigator) or composer.changedInstance(repository) or composer.changed(email) or
                    composer.changed(password) or composer.changed(businessName)
                var onSubmit = composer.rememberedValue()
                if (submitChanged || onSubmit === Composer.Empty) {
                    // Every input that this handler reads and that can change should appear in the
                    // key list above. Otherwise the remembered instance keeps the old captures.
                    onSubmit = AuthSubmitHandler(action, repository, session, email, password, authClient, scope, serverUrl, verificationId, errorMessage, settings, navigator, isLoading, infoMessage, currentStep, userId, businessName)
                    composer.updateRememberedValue(onSubmit)
                }
                composer.endReplaceableGroup()
                // Go on the password keyboard runs the same submit handler that was remembered
                // above.
                val keyboardActions = KeyboardActions(onGo = onSubmit as KeyboardActionScope.() -> Unit)
                val shape = RoundedCornerShape(16)
                val fieldModifier = Modifier.fillMaxWidth(1.0f)
                composer.startReplaceableGroup(-615295166)
                val passwordChanged = composer.changed(password)
                var onPasswordChange = composer.rememberedValue()
                if (passwordChanged || onPasswordChange === Composer.Empty) {
                    onPasswordChange = ValueChangeHandler(password, errorMessage, 2)
                    composer.updateRememberedValue(onPasswordChange)
                }
                composer.endReplaceableGroup()
                OutlinedTextField(
                    passwordValue, onPasswordChange as (String) -> Unit, fieldModifier, false, false, null,
                    AuthSingletons.passwordLabel, null, AuthSingletons.passwordLeadingIcon,
                    rememberComposableLambda(1762437309, true, StateToggleContent(passwordVisible, 1), composer),
                    null, null, null, false, visualTransformation, passwordKeyboardOptions, keyboardActions, true, 0, 0,
                    null, shape, textFieldColors, composer, 907542912, 12779520, 0, 1850552
                )
                // Closes the branch group opened at -1894944980. The inner -615317217 group was
                // already closed after the optional name field.
                composer.endReplaceableGroup()
            }
            2 -> {
                composer.startReplaceableGroup(-1892900716)
                authTitle("Sign in with phone", composer, 6)
                val phoneValue = phone.value
                composer.startReplaceableGroup(-615247681)
                val phoneChanged = composer.changed(phone)
                var onPhoneChange = composer.rememberedValue()
                if (phoneChanged || onPhoneChange === Composer.Empty) {
                    onPhoneChange = ValueChangeHandler(phone, errorMessage, 3)
                    composer.updateRememberedValue(onPhoneChange)
                }
                composer.endReplaceableGroup()
                val phoneIcon = E4.b_2.F()
                val phoneKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Go)
                composer.startReplaceableGroup(-615239306)
                val submitChanged = composer.changed(phone) or composer.changedInstance(context) or
                    composer.changedInstance(authClient) or composer.changedInstance(repository) or
                    composer.changed(currentStep) or composer.changedInstance(scope) or composer.changed(isLoading) or
                    composer.changedInstance(session) or composer.changed(infoMessage) or
                    composer.changedInstance(settings) or composer.changedInstance(navigator)
                var onSubmit = composer.rememberedValue()
                if (submitChanged || onSubmit === Composer.Empty) {
                    // The phone flow uses the constructor that takes context and resendToken in
                    // addition to the shared states.
                    onSubmit = AuthSubmitHandler(context, authClient, repository, serverUrl, phone, errorMessage, resendToken, userId, currentStep, scope, verificationId, session, settings, navigator, isLoading, infoMessage, email)
                    composer.updateRememberedValue(onSubmit)
                }
                composer.endReplaceableGroup()
                authTextField(phoneValue, onPhoneChange as (String) -> Unit, "Phone number (01XXXXXXXXX)", phoneIcon, textFieldColors, phoneKeyboardOptions, KeyboardActions(onGo = onSubmit as KeyboardActionScope.() -> Unit), composer, 196992, 0)
                authBody("We'll text you a 6-digit code.", composer, 6)
                composer.endReplaceableGroup()
            }
            3 -> {
                composer.startReplaceableGroup(-1892366369)
                authTitle("Enter the code", composer, 6)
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
                val codeKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Go)
                composer.startReplaceableGroup(-615221099)
                val submitChanged = composer.changedInstance(authClient) or composer.changedInstance(scope) or
                    composer.changed(isLoading) or composer.changedInstance(session) or composer.changed(infoMessage) or
                    composer.changedInstance(settings) or composer.changedInstance(navigator) or
                    composer.changedInstance(repository) or composer.changed(otpCode)
                var onSubmit = composer.rememberedValue()
                if (submitChanged || onSubmit === Composer.Empty) {
                    // The first argument picks the step. 0 submits otpCode here, and 1 submits
                    // businessName in the next branch. The remaining arguments keep the same
                    // order.
                    onSubmit = StepSubmitHandler(0, repository, session, otpCode, serverUrl, verificationId, errorMessage, isLoading, infoMessage, currentStep, userId, email, authClient, scope, settings, navigator)
                    composer.updateRememberedValue(onSubmit)
                }
                composer.endReplaceableGroup()
                authTextField(codeValue, onCodeChange as (String) -> Unit, "6-digit code", pinIcon, textFieldColors, codeKeyboardOptions, KeyboardActions(onGo = onSubmit as KeyboardActionScope.() -> Unit), composer, 196992, 0)
                composer.endReplaceableGroup()
            }
            4 -> {
                composer.startReplaceableGroup(-1891808927)
                authTitle("Name your shop", composer, 6)
                authBody("You're signed in. One last step — what's your business called?", composer, 6)
                val nameValue = businessName.value
                composer.startReplaceableGroup(-615209082)
                val nameChanged = composer.changed(businessName)
                var onNameChange = composer.rememberedValue()
                if (nameChanged || onNameChange === Composer.Empty) {
                    onNameChange = ValueChangeHandler(businessName, errorMessage, 5)
                    composer.updateRememberedValue(onNameChange)
                }
                composer.endReplaceableGroup()
                val nameIcon = r0.c_2.C()
                val nameKeyboardOptions = KeyboardOptions(imeAction = ImeAction.Go)
                composer.startReplaceableGroup(-615201846)
                val submitChanged = composer.changedInstance(authClient) or composer.changedInstance(scope) or
                    composer.changed(isLoading) or composer.changedInstance(session) or composer.changed(infoMessage) or
                    composer.changedInstance(settings) or composer.changedInstance(navigator) or
                    composer.changedInstance(repository) or composer.changed(businessName)
                var onSubmit = composer.rememberedValue()
                if (submitChanged || onSubmit === Composer.Empty) {
                    onSubmit = StepSubmitHandler(1, repository, session, businessName, serverUrl, verificationId, errorMessage, isLoading, infoMessage, currentStep, userId, email, authClient, scope, settings, navigator)
                    composer.updateRememberedValue(onSubmit)
                }
                composer.endReplaceableGroup()
                authTextField(nameValue, onNameChange as (String) -> Unit, "Business name", nameIcon, textFieldColors, nameKeyboardOptions, KeyboardActions(onGo = onSubmit as KeyboardActionScope.() -> Unit), composer, 196992, 0)
                composer.endReplaceableGroup()
            }
            5 -> {
                composer.startReplaceableGroup(-1891263668)
                authTitle("Verify your email", composer, 6)
                val to = email.value
                // ifBlank substitutes "your email" for an empty or whitespace-only address, so the
                // sentence never reads "sent a link to ."
                authBody("We sent a link to ${to.ifBlank { "your email" }}. Open it, then tap Continue.", composer, 0)
                composer.endReplaceableGroup()
            }
            else -> {
                composer.startReplaceableGroup(-615316724)
                composer.endReplaceableGroup()
                // Any ordinal outside 0 to 5 closes an empty group and throws, so a new AuthAction
                // needs its own branch here.
                throw NoWhenBranchMatchedException()
            }
        }
        // Closes the node begun by startReusableNode. Every non-throwing branch must leave its
        // groups balanced before reaching this line.
        composer.endNode()
    }
}
