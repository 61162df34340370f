package app.auth2

import android.app.Activity
import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import app.network.AuthRepository
import app.network.AuthSession
import app.network.AuthState
import app.network.PhoneVerificationCallbacks
import app.network.signInWith
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

/** Email and password sign-in: Firebase checks the password, then the backend session follows. */
internal suspend fun signInWithPassword(
    session: AuthSession,
    repository: AuthRepository,
    email: String,
    password: String,
): AuthState? {
    session.ensureInitialized()
    val user = FirebaseAuth.getInstance().signInWithEmailAndPassword(email.trim(), password).await().user!!
    return repository.signInWith(user, null)
}

/**
 * Create account: a new Firebase user gets the verification email, and the backend creates the shop
 * under the business name.
 */
internal suspend fun createAccount(
    repository: AuthRepository,
    businessName: String,
    email: String,
    password: String,
): AuthState? {
    if (businessName.trim().length < 2) throw IllegalArgumentException("Enter your business name")
    val user = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email.trim(), password).await().user!!
    user.sendEmailVerification().await()
    return repository.signInWith(user, businessName.trim())
}

/** Keyboard twin of the create-account button; [businessName] holds the name. */
internal class CreateAccountSuspend(
    private val session: AuthSession,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val businessName: MutableState<*>,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        session.ensureInitialized()
        return createAccount(session.repository, businessName.value as String, email.value, password.value)
    }
}

/** Signs in with the SMS code of the pending phone verification. */
internal class VerifyCodeAction(
    private val session: AuthSession,
    private val verificationId: String,
    private val code: MutableState<String>,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? =
        session.signIn(PhoneAuthProvider.getCredential(verificationId, code.value))
}

/** What the phone verification callbacks need of the sign-in screen. */
class PhoneVerificationRequest(
    val focusManager: FocusManager, val coroutineScope: CoroutineScope, val serverUrl: MutableState<String>,
    val verificationId: MutableState<String?>, val errorMessage: MutableState<String?>, val repository: AuthRepository,
    val haptic: HapticFeedback, val shake: Animatable<Float, AnimationVector1D>, val isLoading: MutableState<Boolean>,
    val infoMessage: MutableState<String?>, val step: MutableState<AuthStep>, val showServer: MutableState<Boolean>,
    val email: MutableState<String>, val firebaseAuth: FirebaseAuth,
    val forceResendingToken: MutableState<PhoneAuthProvider.ForceResendingToken?>, val phone: String,
)

/** The verification step answered: loading ends. */
fun endLoading(state: MutableState<Boolean>) {
    state.value = false
}

/**
 * Sends the SMS code to the phone number; [resend] sends it again with the token of the last one.
 * The callbacks move on to the code step or show the failure.
 */
@Suppress("UNCHECKED_CAST")
internal fun sendPhoneCode(
    context: Context, focusManager: FocusManager, session: AuthSession, email: MutableState<String>,
    phone: MutableState<String>, serverUrl: MutableState<String>, verificationId: MutableState<String?>,
    errorMessage: MutableState<String?>, isLoading: MutableState<Boolean>, scope: CoroutineScope,
    infoMessage: MutableState<String?>, repository: AuthRepository, haptic: HapticFeedback,
    shake: Animatable<Float, AnimationVector1D>, step: MutableState<AuthStep>, showServer: MutableState<Boolean>,
    resendToken: MutableState<*>, resend: Boolean,
) {
    // The error stands until the callbacks answer: a resent code keeps it (PhoneVerificationCallbacks.onCodeSent).
    focusManager.clearFocus()
    isLoading.value = true
    session.ensureInitialized()
    val auth = FirebaseAuth.getInstance()
    // The form asks for the local 01XXXXXXXXX; Firebase takes the number as +8801XXXXXXXXX.
    val number = phone.value.trim().let { if (it.startsWith("0")) "+88$it" else it }
    val token = resendToken as MutableState<PhoneAuthProvider.ForceResendingToken?>
    val request = PhoneVerificationRequest(
        focusManager, scope, serverUrl, verificationId, errorMessage, repository, haptic, shake, isLoading,
        infoMessage, step, showServer, email, auth, token, number,
    )
    val options = PhoneAuthOptions.newBuilder(auth)
        .setPhoneNumber(number)
        .setTimeout(60L, TimeUnit.SECONDS)
        .setActivity(context as Activity)
        .setCallbacks(PhoneVerificationCallbacks(request))
    token.value?.takeIf { resend }?.let { options.setForceResendingToken(it) }
    PhoneAuthProvider.verifyPhoneNumber(options.build())
}
