package rest.hunter.merchant

import androidx.compose.runtime.Composable

object App {
    @Composable
    fun AppContent(activity: MainActivity) {
    }
}
