package app.auth2

import app.network.AuthSession
import androidx.compose.runtime.MutableState

/**
 * Blank input, such as "   ", is submitted as null rather than as text.
 */
internal suspend fun submitValue(viewModel: AuthSession, inputState: MutableState<String>): Any? =
    viewModel.submit(inputState.value.takeIf { !it.isBlank() })
