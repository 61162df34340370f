package app.hunter.web

/**
 * Sign-out sequence: the first two steps are best-effort, the session is
 * always cleared at the end.
 */
object FirebaseSignOut {
    suspend fun signOut(host: HunterWebView) {
        try { host.sessionStore.setBiometricEnabled(false) } catch (e: Throwable) {}
        try { host.app.firebaseAuth.signOut() } catch (e: Throwable) {}
        // Runs even when both steps above threw, so local session state is always cleared.
        host.sessionStore.clearSession()
    }
}
