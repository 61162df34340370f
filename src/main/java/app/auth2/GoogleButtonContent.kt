/*
 * Draws the inside of a Google sign-in button: a 22 dp spinner while loading, otherwise the logo,
 * a 12 dp gap and the label, in the same near-black 0xFF1F1F1F. It emits its children with no
 * layout of its own, so the caller's container, such as a button row, arranges them.
 */
package app.auth2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource

@Composable
fun GoogleButtonContent(loading: Boolean) {
    if (loading) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = Color(0xFF1F1F1F),
            strokeWidth = 2.5.dp
        )
    } else {
        Image(
            painter = painterResource(R.drawable.ic_google_logo_700px),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(12.dp))
        Text(
            "Continue with Google",
            color = Color(0xFF1F1F1F),
            style = MaterialTheme.typography.titleMedium
        )
    }
}
