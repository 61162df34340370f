package app.auth2

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import app.theme.AuthColors
import app.theme.LocalAppColors

/**
 * Kind 0 shows a message in the secondary theme color, and kind 1 shows one in the error color.
 * Any other kind reads state as a Boolean for the settings toggle label.
 */
class AuthTextContent(val state: MutableState<*>, val kind: Int) : @Composable (Any) -> Unit {
    @Composable override fun invoke(scope: Any) {
        when (kind) {
            0 -> {
                // A null message renders as empty text rather than failing.
                val value = state.value as String?
                Text(value ?: "", color = LocalAppColors.current.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            1 -> {
                val value = state.value as String?
                Text(value ?: "", color = AuthColors.error, style = MaterialTheme.typography.bodySmall)
            }
            else -> {
                Text(if (state.value as Boolean) "Hide server settings" else "Server settings", color = Color.White.copy(alpha = 0.4f), style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
