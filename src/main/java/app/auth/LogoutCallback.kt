package app.auth

import kotlin.coroutines.Continuation
import rest.hunter.merchant.HunterApp

/**
 * AuthRepository.onLogout: signs the Firebase user out before the local session is cleared.
 */
class LogoutCallback(private val app: HunterApp, completion: Continuation<Unit>?) : suspend () -> Unit {
    override suspend fun invoke() {
        app.firebaseAuth.signOut()
    }
}
