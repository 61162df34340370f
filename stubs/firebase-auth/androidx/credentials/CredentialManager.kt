/*
 * Stand-in for Google's sign-in provider, part 1: androidx.credentials' Credential Manager (not served
 * here), with only the members the app calls. Instead of the system's account sheet, the user's choice is
 * GoogleAccounts.picked (set by tests): an account yields its Google ID token, none dismisses the sheet.
 */
package androidx.credentials

import android.content.Context
import android.os.Bundle
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GoogleAccounts
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

class CredentialManager private constructor() {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val email = GoogleAccounts.picked ?: throw GetCredentialCancellationException("activity is cancelled by the user.")
        return GetCredentialResponse(GoogleIdTokenCredential.issue(email))
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = CredentialManager()
    }
}

abstract class CredentialOption

class GetCredentialRequest(val credentialOptions: List<CredentialOption>)

class GetCredentialResponse(val credential: Credential)

abstract class Credential(val type: String, val data: Bundle)
