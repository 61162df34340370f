/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here): only the
 * members the app calls. Users live in memory in this process, a wrong password or code is refused, nothing
 * is sent anywhere (what would be sent lands in [FirebaseAuth.sent], for the test that asked), and ID tokens
 * are signed so that the backend stand-in can check them (IdTokens).
 */
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Completes every Task before returning and keeps users only in this process's memory, whereas
 * Firebase Authentication calls its service, completes later and keeps the signed-in user across
 * restarts.
 */
class FirebaseAuth private constructor() {
    /** Users by email address or phone number. */
    private val users = mutableMapOf<String, FirebaseUser>()
    /** Phone verifications by id: the number and the code sent to it. */
    private val verifications = mutableMapOf<String, Pair<String, String>>()
    /** Action codes of sent emails: the user whose email a verification link confirms. */
    private val actionCodes = mutableMapOf<String, FirebaseUser>()

    /** What the stand-in sent: recipient (email or phone number) to text (a code), oldest first. */
    val sent = mutableListOf<Pair<String, String>>()

    var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        // Failures here are plain FirebaseAuthException, whereas Firebase throws subclasses such
        // as FirebaseAuthUserCollisionException and FirebaseAuthWeakPasswordException.
        if (users.containsKey(email)) {
            return Tasks.forException(FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."))
        }
        if (password.length < 6) {
            return Tasks.forException(FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]"))
        }
        val user = FirebaseUser("uid-${users.size + 1}-${email.hashCode().toUInt()}", email, password)
        users[email] = user
        signedIn(user)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        val user = users[email]
        if (user == null || user.password != password) {
            return Tasks.forException(FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is incorrect, malformed or has expired."))
        }
        signedIn(user)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = synchronized(this) {
        val user = when (credential) {
            is PhoneAuthCredential -> {
                val (number, code) = verifications[credential.verificationId]
                    ?: return Tasks.forException(FirebaseAuthException("ERROR_SESSION_EXPIRED", "The sms code has expired. Please re-send the verification code to try again."))
                if (code != credential.smsCode) {
                    return Tasks.forException(FirebaseAuthException("ERROR_INVALID_VERIFICATION_CODE", "The verification code from SMS/TOTP is invalid. Please check and enter the correct verification code again."))
                }
                verifications.remove(credential.verificationId)
                users.getOrPut(number) { FirebaseUser("uid-${users.size + 1}-${number.hashCode().toUInt()}", null, null, number) }
            }
            is GoogleAuthCredential -> {
                val email = IdTokens.verify(credential.idToken)?.optString("email")?.takeIf { it.isNotEmpty() }
                    ?: return Tasks.forException(FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is incorrect, malformed or has expired."))
                users.getOrPut(email) { FirebaseUser("uid-${users.size + 1}-${email.hashCode().toUInt()}", email, null) }
                    .also { it.emailVerifiedOnServer = true }
            }
        }
        signedIn(user)
    }

    fun sendPasswordResetEmail(email: String): Task<Void?> = synchronized(this) {
        if (!users.containsKey(email)) {
            return Tasks.forException(FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."))
        }
        sent += email to UUID.randomUUID().toString()
        Tasks.forResult(null)
    }

    /** Opens the link of a sent verification email: its address is verified. */
    fun applyActionCode(code: String): Task<Void?> = synchronized(this) {
        val user = actionCodes.remove(code)
            ?: return Tasks.forException(FirebaseAuthException("ERROR_INVALID_ACTION_CODE", "The out of band code is invalid. This can happen if the code is malformed, expired, or has already been used."))
        user.emailVerifiedOnServer = true
        Tasks.forResult(null)
    }

    internal fun sendVerification(user: FirebaseUser): Task<Void?> = synchronized(this) {
        val code = UUID.randomUUID().toString()
        actionCodes[code] = user
        sent += user.email!! to code
        Tasks.forResult(null)
    }

    internal fun verifyPhoneNumber(options: PhoneAuthOptions) {
        val callbacks = options.callbacks
        if (!options.phoneNumber.matches(Regex("""\+[1-9][0-9]{7,14}"""))) {
            callbacks.onVerificationFailed(FirebaseAuthException("ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect. Please enter the phone number in a format that can be parsed into E.164 format."))
            return
        }
        val id = UUID.randomUUID().toString()
        val code = Random.nextInt(0, 1_000_000).toString().padStart(6, '0')
        synchronized(this) {
            verifications[id] = options.phoneNumber to code
            sent += options.phoneNumber to code
        }
        // Only onCodeSent is called here; onVerificationCompleted, which Firebase may call after
        // reading the SMS itself, never is.
        callbacks.onCodeSent(id, PhoneAuthProvider.ForceResendingToken())
    }

    fun signOut() {
        currentUser = null
    }

    private fun signedIn(user: FirebaseUser): Task<AuthResult> {
        user.reload()
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class AuthResult(val user: FirebaseUser?)

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

class GetTokenResult(val token: String?)

class FirebaseUser internal constructor(
    val uid: String,
    val email: String?,
    internal val password: String?,
    val phoneNumber: String? = null,
) {
    /** The account as the service knows it; this object sees it at sign-in and reload, as in Firebase. */
    internal var emailVerifiedOnServer = false

    var isEmailVerified: Boolean = false
        private set

    fun sendEmailVerification(): Task<Void?> = FirebaseAuth.getInstance().sendVerification(this)

    fun reload(): Task<Void?> {
        isEmailVerified = emailVerifiedOnServer
        return Tasks.forResult(null)
    }

    /**
     * forceRefresh is ignored and each call signs a new token, whereas Firebase returns a cached
     * token until it nears expiry.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        Tasks.forResult(GetTokenResult(IdTokens.sign(uid, email, isEmailVerified)))
}

sealed class AuthCredential

class PhoneAuthCredential internal constructor(internal val verificationId: String, internal val smsCode: String) : AuthCredential()

internal class GoogleAuthCredential(val idToken: String) : AuthCredential()

object GoogleAuthProvider {
    /**
     * The access token is ignored and a null ID token becomes empty, which sign-in then refuses;
     * Firebase throws at once when both are null.
     */
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken.orEmpty())
}

object PhoneAuthProvider {
    /** Sends the code (to [FirebaseAuth.sent]); the callbacks hear of it at once. */
    @JvmStatic
    fun verifyPhoneNumber(options: PhoneAuthOptions) = options.auth.verifyPhoneNumber(options)

    @JvmStatic
    fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential = PhoneAuthCredential(verificationId, smsCode)

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    class ForceResendingToken internal constructor()
}

class PhoneAuthOptions private constructor(
    internal val auth: FirebaseAuth,
    internal val phoneNumber: String,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks,
) {
    class Builder internal constructor(private val auth: FirebaseAuth) {
        private var phoneNumber = ""
        private lateinit var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks

        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        /**
         * The timeout, the activity and the resend token are ignored, so a resend always sends a
         * new code under a new verification id.
         */
        fun setTimeout(timeout: Long, unit: TimeUnit) = this
        fun setActivity(activity: Activity) = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) = apply { this.callbacks = callbacks }
        fun setForceResendingToken(token: PhoneAuthProvider.ForceResendingToken) = this
        fun build() = PhoneAuthOptions(auth, phoneNumber, callbacks)
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth) = Builder(auth)
    }
}
