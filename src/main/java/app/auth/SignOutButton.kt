package app.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color

internal object SignOutButton {
    @Composable
    fun invoke(scope: RowScope) {
        // The label is fixed, and its colour is white at 0.75 alpha.
        Text(
            text = "Sign out instead",
            color = Color.White.copy(alpha = 0.75f),
        )
    }
}
