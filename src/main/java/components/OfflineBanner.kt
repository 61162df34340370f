/*
 * A full-width strip for lost connectivity: the message sits at the left and, at the right, either
 * a small spinner or a Retry button, on the palette's dark surface.
 */
package components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.HunterPalette

/** Shown while [offline]: says so and offers a retry, which spins while [spinner] is on. */
@Composable
fun OfflineBanner(spinner: Boolean, offline: Boolean, onAction: () -> Unit) {
    // When offline turns false the row animates out and is then no longer laid out; both flags are
    // owned by the caller, which flips them.
    AnimatedVisibility(offline) {
        Row(
            Modifier.fillMaxWidth().background(HunterPalette.Surface).padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("You're offline", color = Color.White)
            // The spinner takes the button's place rather than disabling it, so onAction can't be
            // tapped again while a retry is running.
            if (spinner) {
                CircularProgressIndicator(Modifier.size(18.dp), Color.White, 2.dp)
            } else {
                // Retry only calls onAction; showing the spinner is up to the caller setting
                // spinner.
                TextButton(onClick = onAction) { Text("Retry", color = HunterPalette.Accent) }
            }
        }
    }
}
