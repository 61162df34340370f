package app.auth2

import app.network.AuthSession
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.tasks.await

internal suspend fun resendVerification(
    session: AuthSession,
    statusState: MutableState<String?>,
) {
    // Exceptions are caught here and never reach the caller; the status says whether the email went.
    statusState.value = runCatching {
        session.ensureInitialized()
        AuthSession.session().user!!.sendEmailVerification().await()
    }.fold({ "Verification email sent again" }, ::friendlyAuthError)
}
