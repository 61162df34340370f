package app.auth2

import app.network.AuthRepository2
import androidx.compose.runtime.MutableState

/**
 * Blank input, such as "   ", is submitted as null rather than as text.
 */
internal suspend fun submitValue(viewModel: AuthRepository2, inputState: MutableState<String>): Any? =
    viewModel.submit(inputState.value.takeIf { !it.isBlank() })
