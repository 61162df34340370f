package model

/**
 * A Firebase ID token for the backend: [signIn] signs in with it (creating the account when a
 * [businessName] is given), otherwise it is linked to the signed-in account. [email] and [phone] are the
 * Firebase user's, for the outcome.
 */
data class RequestBody(
    val idToken: String,
    val businessName: String?,
    val email: String?,
    val phone: String?,
    val signIn: Boolean,
)
