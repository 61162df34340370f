package app.theme

import androidx.compose.ui.graphics.Color

/** The brand green; res/values/colors.xml's brand holds the same value. */
val BrandColor = Color(0xFF0F7B5A)
val Accent = Color(0xFF34D399)
/** Light accent for links and highlights on the dark screens. */
val AccentColor = Color(0xFF6EE7B7)

object Palette {
    val primary = BrandColor
    val secondary = Color(0xFF14B8A6)
    val tertiary = Color(0xFFF5C542)
    val accent = Accent
    val pulse = AccentColor
}
