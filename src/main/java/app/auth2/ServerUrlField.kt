/*
 * Renders the Server URL text field as AnimatedVisibility content, reading its text from urlState
 * and passing edits back through a remembered callback. Each composition first opens a replaceable
 * group that remembers the change callback keyed on urlState. It then takes the vector icon from
 * the file-level publicIcon holder, building it on the first call. Finally it hands the value,
 * callback, label, icon, colors and a URI keyboard to AuthTextField. The icon holder is shared by
 * every instance, so the path is built once.
 */
package app.auth2

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Holder of the Rounded.Public icon, built on first use. */
private var publicIcon: ImageVector? = null

/**
 * AnimatedVisibility content that shows the "Server URL" text field with a Rounded.Public icon.
 */
class ServerUrlField(
    private val urlState: MutableState<String>,
    private val textFieldColors: TextFieldColors,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    /**
     * Covers the cast of the remembered Any? slot value to a function type when calling
     * AuthTextField.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable override fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        val composer = currentComposer
        // Reading urlState.value during composition makes this content recompose when the URL text
        // changes.
        val value = urlState.value
        composer.startReplaceableGroup(-571821005)
        // changed() compares urlState with the instance recorded in this slot and records the new
        // one, so it must run on every composition to keep the slot order stable.
        val stateChanged = composer.changed(urlState)
        var onValueChange = composer.rememberedValue()
        // The change callback is rebuilt only when urlState differs from the recorded one or the
        // stored slot equals Composer.Empty; otherwise the stored instance is reused.
        if (stateChanged || onValueChange == Composer.Empty) {
            // The object built here is what AuthTextField later receives as its (String) -> Unit
            // handler.
            onValueChange = AuthCallback(urlState, 0)
            composer.updateRememberedValue(onValueChange)
        }
        // Must pair with the start call above; the icon code after it stays outside the group.
        composer.endReplaceableGroup()
        // The icon is built once and cached in its holder field.
        var icon = publicIcon
        if (icon == null) {
            // The viewport is 24 by 24 units, drawn at 24 dp square and not mirrored in
            // right-to-left layouts.
            val builder = ImageVector.Builder("Rounded.Public", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = false)
            val fill = SolidColor(Color.Black)
            val path = PathBuilder()
            path.moveTo(12.0f, 2.0f)
            path.curveTo(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
            path.reflectiveCurveToRelative(4.48f, 10.0f, 10.0f, 10.0f)
            path.reflectiveCurveToRelative(10.0f, -4.48f, 10.0f, -10.0f)
            path.reflectiveCurveTo(17.52f, 2.0f, 12.0f, 2.0f)
            path.close()
            path.moveTo(11.0f, 19.93f)
            path.curveToRelative(-3.95f, -0.49f, -7.0f, -3.85f, -7.0f, -7.93f)
            path.curveToRelative(0.0f, -0.62f, 0.08f, -1.21f, 0.21f, -1.79f)
            path.lineTo(9.0f, 15.0f)
            path.verticalLineToRelative(1.0f)
            path.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
            path.verticalLineToRelative(1.93f)
            path.close()
            path.moveTo(17.9f, 17.39f)
            path.curveToRelative(-0.26f, -0.81f, -1.0f, -1.39f, -1.9f, -1.39f)
            path.horizontalLineToRelative(-1.0f)
            path.verticalLineToRelative(-3.0f)
            path.curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
            path.lineTo(8.0f, 12.0f)
            path.verticalLineToRelative(-2.0f)
            path.horizontalLineToRelative(2.0f)
            path.curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
            path.lineTo(11.0f, 7.0f)
            path.horizontalLineToRelative(2.0f)
            path.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            path.verticalLineToRelative(-0.41f)
            path.curveToRelative(2.93f, 1.19f, 5.0f, 4.06f, 5.0f, 7.41f)
            path.curveToRelative(0.0f, 2.08f, -0.8f, 3.97f, -2.1f, 5.39f)
            path.close()
            // All three subpaths go into one node list with a single black solid fill.
            builder.addPath(path.nodes, fill = fill)
            icon = builder.build()
            publicIcon = icon
        }
        // KeyboardType.Uri asks the soft keyboard for a layout suited to typing addresses.
        val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri)
        AuthTextField(
            value,
            onValueChange as (String) -> Unit,
            "Server URL",
            icon,
            textFieldColors,
            keyboardOptions,
            null,
        )
    }
}
