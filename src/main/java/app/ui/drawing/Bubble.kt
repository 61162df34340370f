package app.ui.drawing

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/** A soft glow: [color] at [alpha] in the centre, fading to transparent at [radius]. */
fun DrawScope.drawBubble(alpha: Float, color: Color, x: Float, y: Float, radius: Float) {
    val center = Offset(x, y)
    drawCircle(
        brush = Brush.radialGradient(listOf(color.copy(alpha = alpha), Color.Transparent), center, radius),
        radius = radius,
        center = center
    )
}
