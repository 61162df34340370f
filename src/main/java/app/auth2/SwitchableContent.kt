package app.auth2

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.hunter.web.HunterWebView
import components.OfflineBanner

/**
 * Content lambda with two variants.
 *
 * @property kind 0 for button content, any other value for the offline banner.
 * @property payload Button text for kind 0, otherwise the [HunterWebView] to observe.
 * @property showSpinner For kind 0 shows a progress indicator instead of the text; otherwise passed to the banner.
 */
class SwitchableContent(
    private val kind: Int,
    private val payload: Any?,
    private val showSpinner: Boolean,
) : @Composable (Any) -> Unit {
    @Suppress("UNCHECKED_CAST")
    @Composable override fun invoke(
        scope: Any,
    ) {
        val composer = currentComposer
        when (kind) {
            0 -> {
                if (showSpinner) {
                    composer.startReplaceableGroup(-428072544)
                    CircularProgressIndicator(
                        Modifier.size(22.dp),
                        Color.White,
                        2.5.dp,
                    )
                    composer.endReplaceableGroup()
                } else {
                    composer.startReplaceableGroup(-385248146)
                    val style = MaterialTheme.typography.titleMedium
                    val color = Color.White
                    // For kind 0, payload must be a String; any other type throws
                    // ClassCastException here.
                    Text(
                        payload as String, color = color,
                        style = style,
                    )
                    composer.endReplaceableGroup()
                }
            }
            else -> {
                // Any kind other than 0 needs payload to be a HunterWebView, or this cast
                // throws.
                val host = payload as HunterWebView
                // Either an "offline" error or no internet connection alone marks the banner
                // offline.
                val offline = host.currentError() == "offline" || !host.hasInternetConnection()
                composer.startReplaceableGroup(967056536)
                val changedInstance = composer.changedInstance(host)
                var onAction = composer.rememberedValue()
                // The action is recreated only when the host instance changes or the slot
                // equals Composer.Empty, so one callback is reused across recompositions.
                if (changedInstance || onAction == Composer.Empty) {
                    onAction = host::reloadPage
                    composer.updateRememberedValue(onAction)
                }
                composer.endReplaceableGroup()
                OfflineBanner(
                    showSpinner,
                    offline,
                    onAction as () -> Unit,
                )
            }
        }
    }
}
