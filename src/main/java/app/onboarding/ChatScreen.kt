/*
 * Composes an animated chat preview: a header with the customer's avatar and name, an incoming
 * message, a reply, and a footer with a reply-time badge and three page dots. Four Animatable
 * offsets drive the sections separately. headerOffset and footerOffset go to revealUp, while
 * messageOffset and replyOffset are passed as the progress of the two ChatBubble calls.
 * selectedTab picks which dot is drawn brighter. This class only reads the current values of these
 * animations and never starts or changes them.
 */
package app.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.State

/** The customer's colour: avatar and incoming bubble. */
internal val customerColor = MessengerBlue

/**
 * Each offset is read on every composition, so every row and dot follows its animation as it
 * runs.
 */
class ChatScreen(
    private val headerOffset: Animatable<Float, *>,
    private val messageOffset: Animatable<Float, *>,
    private val replyOffset: Animatable<Float, *>,
    private val footerOffset: Animatable<Float, *>,
    private val selectedTab: State<Float>
) {

    @Composable
    operator fun invoke() {
        Column(
            Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Header row holds the avatar, name and source line, and is passed to revealUp with
            // headerOffset.
            Row(
                Modifier.revealUp(
                    headerOffset.value
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The avatar is a 34dp circle filled with a diagonal gradient from the customer
                // colour to AppColors.avatarGradientColor, with the initial centred on it.
                Box(
                    Modifier.size(34.dp)
                        .clip(CircleShape).background(
                            Brush.linearGradient(
                                listOf(customerColor, AppColors.avatarGradientColor)
                            ),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "R",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.width(10.dp,),)
                Column {
                    Text("Rohan Das", color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 14.sp,)
                    Text(
                        "Messenger · just now",
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = 12.sp,
                    )
                }
            }
            // The incoming message takes the customer colour and its own messageOffset, so its
            // timing is independent of the reply's.
            ChatBubble(
                text = "Ei panjabi ta XL e ache? Dam koto?",
                isMine = false,
                color = customerColor,
                progress = messageOffset.value,
            )
            // This call differs from the message above in isMine, its colour and the extra icon,
            // and it reads replyOffset rather than messageOffset for its progress.
            ChatBubble(
                text = "Ji ache! XL ৳1,450 — Dhaka-y delivery free 🚚 Order confirm korbo?",
                isMine = true,
                color = AppColors.replyColor,
                progress = replyOffset.value,
                icon = Icons.Rounded.AutoAwesome,
            )
            // The footer reads footerOffset, the fourth offset, so it can be revealed separately
            // from the header and both bubbles.
            Row(
                Modifier.revealUp(
                    footerOffset.value
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // RoundedCornerShape(50) rounds each corner by 50 percent of the smaller side, so
                // the padded badge becomes a pill.
                Box(
                    Modifier.clip(RoundedCornerShape(50),).background(
                        AppColors.aiBadgeColor.copy(alpha = 0.18f),
                    ).padding(horizontal = 10.dp, vertical = 5.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Rounded.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = AppColors.aiBadgeColor,
                        )
                        Spacer(Modifier.width(5.dp))
                        Text(
                            "AI replied in 2s",
                            color = AppColors.aiBadgeColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
                // The weighted spacer takes all free width, which pushes the dot row to the
                // footer's right edge.
                Spacer(Modifier.weight(1f))
                // Page indicator dots; the current one is drawn brighter.
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The loop draws exactly three dots, for indices 0, 1 and 2.
                    var index = 0

                    while(index < 3) {
                        // toInt truncates toward zero, so a tab value of 1.7 highlights dot 1 and
                        // -0.4 highlights dot 0. A value of 3 or more matches no dot and leaves
                        // all three dim. Reading selectedTab.value here also makes the dots
                        // recompose whenever that state changes.
                        val isSelected = selectedTab.value.toInt() == index

                        Box(
                            Modifier.size(6.dp,)
                                .clip(CircleShape)
                                .background(Color.White.copy(alpha = if(isSelected) 0.85f else 0.3f),),
                        )
                        ++index
                    }
                }
            }
        }
    }

}
