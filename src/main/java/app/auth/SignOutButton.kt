package app.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import L.k0_2
import h0.s_2

internal object SignOutButton {
    @Composable
    fun invoke(scope: RowScope) {
        // The label is fixed, and its colour is derived from s_2.e with factor 0.75.
        k0_2.b(
            text = "Sign out instead",
            color = s_2.b(0.75f, s_2.e),
        )
    }
}
