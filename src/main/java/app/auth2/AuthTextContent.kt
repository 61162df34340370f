package app.auth2

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import app.theme.AppColors
import app.theme.AuthColors
import app.theme.LocalAppColors

/**
 * Kind 0 shows a message in the secondary theme color, and kind 1 shows one in the primary color.
 * Any other kind reads state as a Boolean for the settings toggle label.
 */
class AuthTextContent(val state: MutableState<*>, val kind: Int) : Function3<Any, Composer, Int, Unit> {
    override fun invoke(p1: Any, composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                // A null message renders as empty text rather than failing.
                val value = state.value as String?
                Text(value ?: "", null, (composer.consume(LocalAppColors) as AppColors).textSecondary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (composer.consume(L.m0_2.a) as L.l0_2).l, composer, 0, 0, 65530)
            }
            1 -> {
                val value = state.value as String?
                Text(value ?: "", null, AuthColors.primary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (composer.consume(L.m0_2.a) as L.l0_2).l, composer, 384, 0, 65530)
            }
            else -> {
                // Skips only when the changed bits report no change and the composer allows
                // skipping. Kinds 0 and 1 recompose every time.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Text(if (state.value as Boolean) "Hide server settings" else "Server settings", null, h0.s_2.b(0.4f, h0.s_2.e), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (composer.consume(L.m0_2.a) as L.l0_2).n, composer, 384, 0, 65530)
                }
            }
        }
    }
}
