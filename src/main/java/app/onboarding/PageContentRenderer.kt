/*
 * Gives the onboarding pager four page bodies and the content of its continue button, each as a
 * composable lambda held in one object. Each page lambda runs in a ColumnScope and passes its
 * Boolean visibility flag unchanged to the composable it wraps. The button lambda runs in an
 * AnimatedContentScope and picks its layout from an is-last-page flag.
 */
package app.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object PageContentRenderer
{
    // No visibility logic runs here; the flag goes straight through to ChatScreen.
    val firstPage: @Composable ColumnScope.(Boolean) -> Unit = { visible ->
        ChatScreen(visible)
    }

    val secondPage: @Composable ColumnScope.(Boolean) -> Unit = { visible ->
        InboxOrbit(visible)
    }

    val thirdPage: @Composable ColumnScope.(Boolean) -> Unit = { visible ->
        OrderListContent(visible)
    }

    val fourthPage: @Composable ColumnScope.(Boolean) -> Unit = { visible ->
        NotificationFeed(visible)
    }

    // Label of the pager button: "Get started" with an arrow on the last page, a bare arrow otherwise
    val continueButtonContent: @Composable AnimatedContentScope.(Boolean) -> Unit = { isLastPage ->
        if (isLastPage)
        {
            // Centers the row vertically so the 20 dp arrow lines up with the 16 sp label.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Get started",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1
                )
                // Leaves an 8 dp gap between the label and the arrow.
                Spacer(modifier = Modifier.width(8.dp))
                // The content description is null because the text beside it already names the
                // action, so the arrow is decorative.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color.White
                )
            }
        } else
        {
            // Here the arrow stands alone as the button's only label, so it is larger at 24 dp and
            // carries the "Next" description for accessibility services.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = "Next",
                modifier = Modifier.size(24.dp),
                tint = Color.White
            )
        }
    }
}
