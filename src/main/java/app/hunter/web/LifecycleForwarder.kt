package app.hunter.web

import android.webkit.CookieManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Forwards resume and pause to the web view (timers included) and flushes
 * cookies on pause; does nothing while the host is detached.
 */
class LifecycleForwarder(private val host: HunterWebView) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> if (!host.detached) {
                host.webView.onResume()
                host.webView.resumeTimers()
            }
            Lifecycle.Event.ON_PAUSE -> if (!host.detached) {
                host.webView.onPause()
                // pauseTimers is process-wide and affects every WebView; the resumeTimers call on
                // resume undoes it.
                host.webView.pauseTimers()
                // Writes cookies to storage so they survive if the process is killed while paused.
                CookieManager.getInstance().flush()
            }
            else -> {}
        }
    }
}
