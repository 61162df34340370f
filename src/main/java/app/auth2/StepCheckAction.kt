package app.auth2

import O.a0_2
import app.network.AuthRepository

/**
 * Refreshes the repository when the current step is [AuthStep.BusinessName] or [AuthStep.VerifyEmail].
 */
class StepCheckAction(
    private val repository: AuthRepository,
    private val stepState: a0_2<AuthStep>,
) {
    suspend operator fun invoke() {
        val step = stepState.value
        // Any other step returns without calling the repository.
        if (step == AuthStep.BusinessName || step == AuthStep.VerifyEmail) {
            repository.refresh()
        }
    }
}
