/*
 * Holds two composable content lambdas for the portal screen. One renders the error overlay inside
 * an animated visibility scope. The other lays out a retry button's row of refresh icon, spacer
 * and label. The refresh vector is built on the first composition that needs it and stored on
 * PortalScreen.refreshIcon, so later compositions reuse the same ImageVector instead of rebuilding
 * the path.
 */
package app.hunter.web

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ui.PortalScreen

/**
 * Composable lambdas used by the portal screen.
 */
object PortalComposables {

    // ── Content shown inside AnimatedVisibility ───────────────────────────
    val errorOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        PortalScreen.ErrorOverlay()
    }

    // ── Retry button content ──────────────────────────────────────────────
    val retryButtonContent:  @Composable RowScope.() -> Unit = {
        // The refresh icon is built once and cached
        val cachedIcon = PortalScreen.refreshIcon ?: ImageVector.Builder(
            name = "Rounded.Refresh",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // The stroke settings have no effect because stroke is null. Only the black fill is
            // drawn, and Icon tints it with its own content color.
            path(
                fill = SolidColor(Color.Black),
                stroke = null,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // Coordinates are in the 24 by 24 viewport declared above, which the Icon then
                // scales down to 18dp.
                moveTo(17.65f, 6.35f)
                // Relative commands offset from the current pen point, while curveTo uses absolute
                // viewport coordinates.
                curveToRelative(-1.63f, -1.63f, -3.94f, -2.57f, -6.48f, -2.31f)
                curveToRelative(-3.67f, 0.37f, -6.69f, 3.35f, -7.1f, 7.02f)
                curveTo(3.52f, 15.91f, 7.27f, 20f, 12f, 20f)
                curveToRelative(3.19f, 0f, 5.93f, -1.87f, 7.21f, -4.56f)
                curveToRelative(0.32f, -0.67f, -0.16f, -1.44f, -0.9f, -1.44f)
                curveToRelative(-0.37f, 0f, -0.72f, 0.2f, -0.88f, 0.53f)
                curveToRelative(-1.13f, 2.43f, -3.84f, 3.97f, -6.8f, 3.31f)
                curveToRelative(-2.22f, -0.49f, -4.01f, -2.3f, -4.48f, -4.52f)
                curveTo(5.31f, 9.44f, 8.26f, 6f, 12f, 6f)
                curveToRelative(1.66f, 0f, 3.14f, 0.69f, 4.22f, 1.78f)
                lineToRelative(-1.51f, 1.51f)
                curveToRelative(-0.63f, 0.63f, -0.19f, 1.71f, 0.7f, 1.71f)
                // horizontalLineTo and verticalLineTo change only one coordinate and keep the
                // other from the current point.
                horizontalLineTo(19f)
                curveToRelative(0.55f, 0f, 1f, -0.45f, 1f, -1f)
                verticalLineTo(6.41f)
                curveToRelative(0f, -0.89f, -1.08f, -1.34f, -1.71f, -0.71f)
                lineToRelative(-0.64f, 0.65f)
                // close joins the end back to the start so the outline fills as one closed region.
                close()
            }
        }.build().also { PortalScreen.refreshIcon = it }
        Icon(
            imageVector = cachedIcon,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = "Try again",
            fontWeight = FontWeight.SemiBold
        )
    }
}
