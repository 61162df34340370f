/*
 * Page lambda for a pager: each page index selects its entry from features and renders it with the
 * shared pager state and that index.
 */
package app.onboarding

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable

internal class PagerPageContent(private val pagerState: PagerState) : @Composable (PagerScope, Int) -> Unit {
    @Composable
    override fun invoke(pagerScope: PagerScope, page: Int) {
        PagerPageContent(features[page], pagerState, page)
    }
}
