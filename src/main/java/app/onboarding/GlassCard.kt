/*
 * Composable block that can be passed where a BoxScope content lambda is expected. It never uses
 * the box scope itself, and all content sits in one padded row with its children centered
 * vertically.
 */
package app.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card content: tinted icon badge, title and subtitle, and a "now" label
internal class GlassCard(
    private val color: Color,
    private val painter: Painter,
    private val title: String,
    private val subtitle: String
) : @Composable (BoxScope) -> Unit {
    @Composable override fun invoke(scope: BoxScope) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 36 dp square with 10 dp rounded corners; clip comes before background, so the
            // color fills only the rounded shape.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(color),
                contentAlignment = Alignment.Center
            ) {
                // A null content description marks the icon as decorative, so accessibility
                // services skip it. The icon is always tinted white, whatever the badge color.
                Icon(painter, null, modifier = Modifier.size(19.dp), tint = Color.White)
            }
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text column all the width left after the badge, the spacer and
            // the label, which pushes the label to the row's right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text(subtitle, color = Color.White.copy(alpha = 0.55f), fontSize = 12.sp)
            }
            // A fixed literal that no constructor value changes.
            Text("now", color = Color.White.copy(alpha = 0.4f), fontSize = 11.sp)
        }
    }
}
