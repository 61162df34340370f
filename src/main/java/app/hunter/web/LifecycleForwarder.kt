package app.hunter.web

import android.webkit.CookieManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Forwards resume and pause to the web view (timers included) and flushes
 * cookies on pause; does nothing while the host is detached.
 */
class LifecycleForwarder(private val owner: HunterWebView) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> if (!owner.detached) {
                owner.webView.onResume()
                owner.webView.resumeTimers()
            }
            Lifecycle.Event.ON_PAUSE -> if (!owner.detached) {
                owner.webView.onPause()
                // pauseTimers is process-wide and affects every WebView; the resumeTimers call on
                // resume undoes it.
                owner.webView.pauseTimers()
                // Writes cookies to storage so they survive if the process is killed while paused.
                CookieManager.getInstance().flush()
            }
            else -> {}
        }
    }
}
