package app.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import app.auth.FallbackSupplier

/** The app's colours on its dark screens, in one holder that screens read from [LocalAppColors]. */
class AppColors(
    val accent: Color,
    val accentVariant: Color,
    val highlight: Color,
    val surface: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val outline: Color,
    val success: Color,
    val danger: Color,
) {
    /** Fixed colours of the onboarding chat graphic. */
    companion object {
        val avatarGradientColor = Color(0xFF8B5CF6)
        val replyColor = BrandColor
        val aiBadgeColor = Accent
    }
}

object HunterPalette {
    val Accent = AccentColor
    val AccentVariant = Accent
    val Highlight = Color(0xFFF5C542)
    val Surface = Color(0xFF0A2A1F)
    val Success = Color(0xFF4ADE80)
    val Danger = Color(0xFFFF8A80)
}

/** Colours of the sign-in screens: their error text. */
object AuthColors {
    val error = HunterPalette.Danger
}

/** Without a provider, screens get the default set (FallbackSupplier kind 15). */
val LocalAppColors = staticCompositionLocalOf { FallbackSupplier(15)() as AppColors }
