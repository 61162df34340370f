package app.network

import android.app.Activity
import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import java.io.IOException
import kotlinx.coroutines.tasks.await
import model.RequestBody
import repository.AuthAbortedException

/**
 * The Firebase side of signing in: Firebase Auth signs the user in (email, phone, Google), then the
 * backend exchanges the user's ID token for the stored session ([signInWith]).
 */
class AuthSession(private val context: Context, internal val repository: AuthRepository) {
    /** Firebase starts from the app's resources when nothing started it yet. */
    fun ensureInitialized() {
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
    }

    fun ensureSignedIn() {
        ensureInitialized()
        if (FirebaseAuth.getInstance().currentUser == null) throw IOException("Session expired. Sign in again.")
    }

    /** Continue with Google: the user picks an account in Google's sheet; dismissing it aborts. */
    suspend fun signIn(activity: Activity): AuthState? {
        ensureInitialized()
        val option = GetGoogleIdOption.Builder().setFilterByAuthorizedAccounts(false).build()
        val response = try {
            CredentialManager.create(activity).getCredential(activity, GetCredentialRequest(listOf(option)))
        } catch (e: GetCredentialCancellationException) {
            throw AuthAbortedException()
        }
        val google = GoogleIdTokenCredential.createFrom(response.credential.data)
        return signIn(GoogleAuthProvider.getCredential(google.idToken, null))
    }

    suspend fun signIn(credential: AuthCredential): AuthState? {
        ensureInitialized()
        val user = FirebaseAuth.getInstance().signInWithCredential(credential).await().user!!
        return repository.signInWith(user, null)
    }

    /** Signs the current Firebase user in at the backend again; blank names are sent as none. */
    suspend fun submit(businessName: String?): AuthState? {
        ensureSignedIn()
        return repository.signInWith(FirebaseAuth.getInstance().currentUser!!, businessName)
    }

    suspend fun saveBusinessName(user: FirebaseUser, name: String): AuthState? =
        repository.signInWith(user, name.trim())

    /** Sends the ID token of the last sign-in again, now with the business name. */
    suspend fun refreshSession(idToken: String, name: String): AuthState? {
        ensureSignedIn()
        return repository.signInWith(FirebaseAuth.getInstance().currentUser!!, name.trim(), idToken)
    }

    /** The signed-in Firebase user, and the ID token its last backend sign-in sent. */
    class Session(val user: FirebaseUser?, val idToken: String?)

    companion object {
        @Volatile
        internal var lastIdToken: String? = null

        fun session(): Session {
            val user = FirebaseAuth.getInstance().currentUser
            return Session(user, lastIdToken.takeIf { user != null })
        }
    }
}

/**
 * Exchanges the Firebase user's ID token for the backend session. An email address that is not
 * verified yet still needs that step. [token] is one the user got before, sent again.
 */
internal suspend fun AuthRepository.signInWith(user: FirebaseUser, businessName: String?, token: String? = null): AuthState? {
    val idToken = token ?: user.getIdToken(false).await().token ?: throw IOException("Sign-in failed. Try again.")
    AuthSession.lastIdToken = idToken
    val result = submit(RequestBody(idToken, businessName, user.email, user.phoneNumber, true))
    return if (result is SignedIn && user.email != null && !user.isEmailVerified) NeedsEmailVerification(user.email) else result
}
