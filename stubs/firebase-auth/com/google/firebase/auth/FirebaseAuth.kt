/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here): only the
 * members the app calls. Users live in memory in this process, a wrong password is refused, nothing is
 * sent anywhere, and ID tokens are signed so that the backend stand-in can check them (IdTokens).
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    private val users = mutableMapOf<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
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

    fun signOut() {
        currentUser = null
    }

    private fun signedIn(user: FirebaseUser): Task<AuthResult> {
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

open class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)

class GetTokenResult(val token: String?)

class FirebaseUser internal constructor(val uid: String, val email: String?, internal val password: String?) {
    var isEmailVerified: Boolean = false
        internal set

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        Tasks.forResult(GetTokenResult(IdTokens.sign(uid, email, isEmailVerified)))
}
