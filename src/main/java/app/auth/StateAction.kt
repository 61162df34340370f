package app.auth

import androidx.compose.runtime.MutableState

/**
 * Kind 0, the launch splash's onLoaded: turns the loaded flag on.
 */
internal class StateAction(private val state: MutableState<Boolean>, private val kind: Int) : () -> Unit {
    override fun invoke() {
        state.value = true
    }
}
