/*
 * Composable card with a header, a fixed badge and a timeline of rows drawn over a vertical line.
 * It starts no animation itself. Callers animate timelineProgress to set the line's length, plus
 * one animatable per row. The card reads their current values during composition or drawing to set
 * each row's opacity, badge fill and icon scale.
 */
package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.Accent
import app.theme.BrandColor

/**
 * items and progressAnimatables are matched by index, so the list must hold at least items.size
 * entries, or composition throws IndexOutOfBoundsException.
 */
internal class OrderListContent(
    private val timelineProgress: Animatable<Float, *>,
    private val items: List<Triple<Painter, String, String>>,
    private val progressAnimatables: ArrayList<Animatable<Float, *>>
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxScope) {
        Column(modifier = Modifier.padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Order #1042", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                // The weighted spacer takes the free width, so the badge sits at the row's end.
                Spacer(Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Accent.copy(alpha = 0.2f))
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    Text("Auto", color = Accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            Spacer(Modifier.height(18.dp))
            // The column of rows sets this box's size. matchParentSize lets the canvas follow that
            // size without affecting measurement. Because the canvas is declared first, the line
            // draws behind the rows.
            Box {
                Canvas(modifier = Modifier.matchParentSize()) {
                    // 20 dp is half the 40 dp icon circle, and each row starts at the column's
                    // left edge, so the line runs through the circles' centers.
                    val x = 20.dp.toPx()
                    drawLine(
                        color = Color.White.copy(alpha = 0.15f),
                        start = Offset(x, 0f),
                        end = Offset(x, size.height * timelineProgress.value),
                        strokeWidth = 2.dp.toPx()
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    items.forEachIndexed { index, item ->
                        val progress = progressAnimatables[index].value
                        Row(
                            modifier = Modifier.graphicsLayer(
                                remember(progress) {
                                    GraphicsLayerBlock(
                                        mode = 0,
                                        progress = progress
                                    )
                                }
                            ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Strictly above 0.5, the badge switches to the brand gradient; at
                            // exactly 0.5 it stays dim.
                            val brush = if (progress > 0.5f) {
                                Brush.linearGradient(listOf(BrandColor, Accent))
                            } else {
                                // Two equal colors give a flat fill while keeping both branches a
                                // Brush.
                                Brush.linearGradient(
                                    listOf(Color.White.copy(alpha = 0.12f), Color.White.copy(alpha = 0.12f))
                                )
                            }
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .clip(CircleShape)
                                    .background(brush),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    item.first,
                                    null,
                                    modifier = Modifier
                                        .size(20.dp)
                                        .graphicsLayer(
                                            remember(progress) {
                                                GraphicsLayerBlock(
                                                    mode = 1,
                                                    progress = progress
                                                )
                                            }
                                        ),
                                    tint = Color.White
                                )
                            }
                            Spacer(Modifier.width(14.dp))
                            Column {
                                // The Triple's second value is the row title and its third is the
                                // dimmer subtitle; first is the icon painter.
                                Text(item.second, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                                Text(item.third, color = Color.White.copy(alpha = 0.55f), fontSize = 13.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
