package app.auth

import androidx.compose.runtime.MutableState
import app.network.AuthRepository

internal class SessionResetLambda(
    private val session: AuthRepository,
    private val biometricUnlocked: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // Biometrics are turned off first, then the remote sign-out runs, then the local store is
        // cleared.
        val store = session.sessionStore
        store.setBiometricEnabled(false)
        // A failing sign-out is ignored; the local session is cleared regardless.
        runCatching { session.logout() }
        store.clearSession()
        // Set last, so the flag flips only after the store has been cleared.
        biometricUnlocked.value = true
    }
}
