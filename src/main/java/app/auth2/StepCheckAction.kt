package app.auth2

import androidx.compose.runtime.MutableState
import app.network.AuthRepository

/**
 * Refreshes the repository when the current step is [AuthStep.BusinessName] or [AuthStep.VerifyEmail].
 */
class StepCheckAction(
    private val repository: AuthRepository,
    private val stepState: MutableState<AuthStep>,
) {
    suspend operator fun invoke() {
        val step = stepState.value
        // Any other step returns without calling the repository.
        if (step == AuthStep.BusinessName || step == AuthStep.VerifyEmail) {
            repository.refresh()
        }
    }
}
