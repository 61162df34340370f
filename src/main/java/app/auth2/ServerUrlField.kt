package app.auth2

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

/**
 * AnimatedVisibility content that shows the "Server URL" text field with a Rounded.Public icon.
 */
class ServerUrlField(
    private val urlState: MutableState<String>,
    private val textFieldColors: TextFieldColors,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable override fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        // The value is read on every call, so each recomposition passes the field's current text.
        val value = urlState.value
        // The change callback is rebuilt only when urlState differs from the recorded one;
        // otherwise the stored instance is reused.
        val onValueChange = remember(urlState) {
            AuthCallback(urlState, 0)
        }
        val icon = Icons.Rounded.Public
        val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri)
        // The callback is kept untyped, so it is cast back to (String) -> Unit here.
        AuthTextField(
            value,
            onValueChange as (String) -> Unit,
            "Server URL",
            icon,
            textFieldColors,
            keyboardOptions,
            null,
        )
    }
}
