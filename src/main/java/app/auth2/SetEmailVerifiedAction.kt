package app.auth2

import androidx.compose.runtime.MutableState
import app.network.AuthRepository
import app.network.AuthState

/**
 * Submits the current values of three fields through [submitFields].
 *
 * @property repository Auth repository passed to the request.
 * @property label First field whose value is sent.
 * @property hostState Second field whose value is sent.
 * @property portState Third field whose value is sent.
 */
class SetEmailVerifiedAction(
    private val repository: AuthRepository,
    private val label: MutableState<String>,
    private val hostState: MutableState<String>,
    private val portState: MutableState<String>,
) {
    /**
     * Values are read at each invocation and passed in the order label, host, port.
     */
    suspend operator fun invoke(): AuthState? {
        return submitFields(
            repository,
            label.value,
            hostState.value,
            portState.value,
        )
    }
}
