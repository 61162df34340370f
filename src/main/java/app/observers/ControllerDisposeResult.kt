package app.observers

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.hunter.web.HunterWebView

/**
 * What PageLambda kind 1 hands back to DisposableEffect: leaving takes the observer off the
 * owner's lifecycle again.
 */
class ControllerDisposeResult(
    private val owner: LifecycleOwner,
    private val observer: LifecycleObserver,
    private val controller: HunterWebView,
    private val kind: Int,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
