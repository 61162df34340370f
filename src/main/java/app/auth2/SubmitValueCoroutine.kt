/*
 * Submits the input to the session, sending null when it is empty or whitespace-only.
 */
package app.auth2

import app.network.AuthSession
import androidx.compose.runtime.MutableState

internal suspend fun submitValue(session: AuthSession, inputState: MutableState<String>): Any? =
    session.submit(inputState.value.takeIf { !it.isBlank() })
