package app.network

import rest.hunter.merchant.data.model.LoginTenant

/**
 * How a sign-in step ended: signed in (the session is stored), or one more step is needed first
 * ([NeedsBusinessName], [NeedsEmailVerification]).
 */
sealed interface AuthState

data class SignedIn(val tenant: LoginTenant) : AuthState
