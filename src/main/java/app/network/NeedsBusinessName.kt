/*
 * Auth outcome where an account needs a business name, keeping contact details.
 */
package app.network

data class NeedsBusinessName(val email: String?, val phone: String?) : AuthState
