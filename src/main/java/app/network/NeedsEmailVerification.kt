/*
 * Auth outcome holding an email address, possibly null, awaiting verification.
 */
package app.network

data class NeedsEmailVerification(val email: String?) : AuthState
