/*
 * Draws one notification-style row from a colour, a message and a timestamp, all fixed at
 * construction. Calling the instance composes the row: a circular icon badge on the left, the two
 * text lines in a column, and a small dot on the right. The colour tints both the badge and the
 * dot.
 */
package app.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The class holds no state of its own, and its three values are private and immutable, so showing
 * different content needs a new instance.
 */
class ChatBubble(
    private val bubbleColor: Color,
    private val message: String,
    private val timestamp: String
) {

    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge background is the same colour at 22% alpha, so the icon, tinted at full
            // strength, stands out against it.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(bubbleColor.copy(alpha = 0.22f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Rounded.Chat,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = bubbleColor
                )
            }

            Spacer(modifier = Modifier.width(12.dp))
            // Weight 1 gives the text column all the width left after the badge, spacer and dot,
            // which keeps the dot pinned to the row's right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = message,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 14.sp,
                )
                // Only the timestamp is capped at one line; the message above it may wrap to as
                // many lines as it needs.
                Text(
                    text = timestamp,
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize =  13.sp,
                    maxLines = 1
                )
            }
            Box(
                modifier = Modifier
                    .size(9.dp)
                    .clip(CircleShape)
                    .background(bubbleColor)
            )
        }
    }
}
