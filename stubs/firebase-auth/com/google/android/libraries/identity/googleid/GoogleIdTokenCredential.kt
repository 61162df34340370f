/*
 * Stand-in for Google's sign-in provider, part 3: the Google ID option and credential (googleid library,
 * not served here). Its ID tokens are signed like the Firebase Auth stand-in's, which checks them.
 */
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.Credential
import androidx.credentials.CredentialOption
import com.google.firebase.auth.IdTokens

/** The Google account the user picks in the next sign-in sheet; null dismisses the sheet. Set by tests. */
object GoogleAccounts {
    @Volatile
    var picked: String? = null
}

class GetGoogleIdOption private constructor() : CredentialOption() {
    class Builder {
        fun setFilterByAuthorizedAccounts(filter: Boolean) = this
        fun build() = GetGoogleIdOption()
    }
}

class GoogleIdTokenCredential private constructor(val idToken: String) :
    Credential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, Bundle().apply { putString(ID_TOKEN, idToken) }) {
    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        private const val ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"

        @JvmStatic
        fun createFrom(data: Bundle) = GoogleIdTokenCredential(data.getString(ID_TOKEN)!!)

        internal fun issue(email: String) = GoogleIdTokenCredential(IdTokens.sign("google-${email.hashCode().toUInt()}", email, true))
    }
}
