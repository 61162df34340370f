/*
 * Suspend block that animates the pager one page forward from currentPage, using a nearly
 * critically damped spring (ratio 0.9, stiffness 320). The scope argument is unused.
 */
package app.onboarding

import androidx.compose.foundation.pager.PagerState
import androidx.compose.animation.core.spring
import kotlinx.coroutines.CoroutineScope

internal class ScrollToNextPage(private val pagerState: PagerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(
            pagerState.currentPage + 1,
            animationSpec = spring(dampingRatio = 0.9f, stiffness = 320f)
        )
    }
}
