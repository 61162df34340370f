/*
 * Stand-in for Google's sign-in provider, part 2: the exception Credential Manager throws when the user
 * dismisses the account sheet.
 */
package androidx.credentials.exceptions

class GetCredentialCancellationException(errorMessage: CharSequence?) : Exception(errorMessage?.toString())
