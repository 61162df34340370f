/*
 * Shared pieces of the sign-in forms: white headline and secondary body text, a full-width
 * single-line outlined field with a label and leading icon, fixed label and icon slots for the
 * password field, and an icon button that flips a visibility flag. Fields take their
 * TextFieldColors from the caller. The toggle only writes the MutableState it is given, and the
 * form that reads that state decides what changes.
 */
package app.auth2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import app.theme.LocalAppColors

@Composable
fun authTitle(text: String) {
    Text(text, color = Color.White, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
}

@Composable
fun authBody(text: String) {
    Text(text, color = LocalAppColors.current.textSecondary, style = MaterialTheme.typography.bodyMedium)
}

/** A single-line field of the sign-in forms, with its label and leading icon. */
@Composable
fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    colors: TextFieldColors,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions? = null,
) {
    // A null keyboardActions falls back to KeyboardActions.Default, so such a field gets only the
    // default IME behaviour. RoundedCornerShape(16) takes an Int, which is a percent of the size,
    // not 16 dp.
    OutlinedTextField(
        value, onValueChange, Modifier.fillMaxWidth(),
        label = { Text(label) }, leadingIcon = { Icon(icon, null) },
        keyboardOptions = keyboardOptions, keyboardActions = keyboardActions ?: KeyboardActions.Default,
        singleLine = true, shape = RoundedCornerShape(16), colors = colors,
    )
}

/**
 * These are fixed lambda instances in an object, so the password field gets the same label and
 * icon slots on every recomposition.
 */
object PasswordFieldSlots {
    val passwordLabel: @Composable () -> Unit = { Text("Password") }
    val passwordLeadingIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Lock, null) }
}

/** Kind 1: the password field's trailing icon, which shows or hides the password. */
class StateToggleContent(private val visible: MutableState<Boolean>, private val kind: Int) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // Each tap negates the shared flag. Both the icon and its description read that flag, so
        // they switch together with the field's visual transformation that reads the same state.
        IconButton(onClick = { visible.value = !visible.value }) {
            Icon(
                if (visible.value) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
                if (visible.value) "Hide password" else "Show password",
            )
        }
    }
}
