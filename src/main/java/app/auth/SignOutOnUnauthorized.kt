package app.auth

import app.network.AuthRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * Signs out on a 401. The logout call can itself answer 401 and signal again; by then the session
 * is cleared, so that signal finds no session and is dropped.
 */
internal class SignOutOnUnauthorized(private val session: AuthRepository) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        if (session.sessionStore.sessionToken != null) session.logout()
    }
}
