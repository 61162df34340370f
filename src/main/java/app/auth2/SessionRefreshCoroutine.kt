package app.auth2

import app.network.AuthRepository2
import java.io.IOException
import androidx.compose.runtime.MutableState

/**
 * The input is read before the first suspension, so edits made during the call don't change the
 * saved name.
 */
internal suspend fun sessionRefresh(viewModel: AuthRepository2, inputState: MutableState<String>): Any? {
    val biz = inputState.value
    viewModel.ensureInitialized()
    val user = AuthRepository2.session().user ?: throw IOException("Session expired. Sign in again.")
    return viewModel.saveBusinessName(user, biz)
}
