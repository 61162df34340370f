package app.auth

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Initial value of a remembered flag; kind 5 (TaggedModifier's "revealed") starts false.
 */
internal class RevealState(private val kind: Int) : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
