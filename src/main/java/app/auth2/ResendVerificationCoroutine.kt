package app.auth2

import app.network.AuthRepository2
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.tasks.await

internal suspend fun resendVerification(
    viewModel: AuthRepository2,
    statusState: MutableState<String?>,
) {
    // Exceptions are caught here and never reach the caller; the status says whether the email went.
    statusState.value = runCatching {
        viewModel.ensureInitialized()
        AuthRepository2.session().user!!.sendEmailVerification().await()
    }.fold({ "Verification email sent again" }, ::friendlyAuthError)
}
