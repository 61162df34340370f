/*
 * Fixed ARGB colours; RoyalEmerald equals BrandColor, and Highlight equals
 * HunterPalette.Highlight.
 */
package app.ui.theme

import androidx.compose.ui.graphics.Color

val DeepForest = Color(0xFF179E5C)
val RoyalEmerald = Color(0xFF0F7B5A)
val DarkGreen = Color(0xFF064E3B)
val Highlight = Color(0xFFF5C542)
val HighlightDeep = Color(0xFFD99A1E)
val ScreenBackground = Color(0xFF05140F)
