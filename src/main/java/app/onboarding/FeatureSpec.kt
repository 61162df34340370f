package app.onboarding

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** One onboarding page: the texts under the graphic, its tint, and the graphic, told whether its page is settled. */
data class FeatureSpec(
    val tagline: String,
    val headline: String,
    val body: String,
    val tint: Color,
    val graphic: @Composable BoxScope.(Boolean) -> Unit
)
