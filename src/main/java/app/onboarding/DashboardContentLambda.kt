package app.onboarding

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.Palette

/**
 * Composable content lambdas.
 *
 * kind 0 — sales card: trend icon, "Sales today", the total and an animated bar chart
 * kind 1 — OutlinedButton content: icon and "Continue with phone"
 * other — AnimatedVisibility content: gradient bar filled to the state's fraction
 */
class DashboardContentLambda(
    /** Captured value: the bar animation for kind 0, the button icon for kind 1, the fill state otherwise. */
    @JvmField val source: Any?,
    @JvmField val kind: Int,
) {
    /**
     * The scope is cast per kind. A kind paired with the wrong scope type
     * throws ClassCastException. Called from the content lambda, e.g. `{ lambda(this) }`:
     * the compose compiler gives classes no working bridge for composable function types.
     */
    @Composable
    operator fun invoke(scope: Any) {
        val modifier = Modifier
        when (kind) {
            0 -> {
                scope as BoxScope
                val rowModifier = modifier.padding(14.dp)
                // outer row: the caption column, a spacer, and the bar chart
                Row(rowModifier, verticalAlignment = Alignment.CenterVertically) {
                    // column holding the label row and the total
                    Column {
                        // label row: icon and caption
                        Row {
                            val tint = Palette.accent
                            Icon(Icons.Rounded.TrendingUp, null, modifier.size(16.dp), tint)
                            Spacer(modifier.width(6.dp))
                            val textColor = Color.White
                            Text("Sales today", color = textColor.copy(alpha = 0.6f), fontSize = 12.sp)
                        }
                        Text("\u09f348,250", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(modifier.weight(1f))

                    // bar chart row
                    Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Seven fixed fractions. At animation value 1 the 1.0 bar reaches 36 and the
                        // 0.7 bar 25.2. At value 0 every product is 0.
                        listOf(0.35f, 0.55f, 0.45f, 0.7f, 0.6f, 0.9f, 1.0f).forEach { fraction ->
                            // bar height grows with the animation, never below 2
                            val barModifier = modifier
                                .width(8.dp)
                                .height(((source as Animatable<Float, *>).value * (36 * fraction)).coerceAtLeast(2.0f).dp)
                                .clip(RoundedCornerShape(3.dp))
                            val barColors = listOf(Palette.secondary, Palette.primary.copy(alpha = 0.6f))
                            Box(barModifier.background(Brush.verticalGradient(barColors)))
                        }
                    }
                }
            }
            1 -> {
                scope as RowScope
                val iconModifier = modifier.size(20.dp)
                // source must be an ImageVector here.
                Icon(source as ImageVector, null, iconModifier)
                Spacer(modifier.width(12.dp))
                Text("Continue with phone", style = MaterialTheme.typography.titleMedium)
            }
            else -> {
                scope as AnimatedVisibilityScope
                val boxModifier = modifier.fillMaxWidth(1.0f).height(2.5.dp)
                // track box node
                Box(boxModifier) {
                    // fill fraction follows the state, kept between 8% and 100%
                    val fillModifier = modifier.fillMaxHeight().fillMaxWidth(
                        ((source as State<*>).value as Number).toFloat().coerceIn(0.08f, 1.0f),
                    )
                    val fillColors = listOf(Palette.primary, Palette.secondary)
                    Box(fillModifier.background(Brush.horizontalGradient(fillColors)))
                }
            }
        }
    }
}
