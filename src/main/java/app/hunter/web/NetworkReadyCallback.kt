package app.hunter.web

import android.net.ConnectivityManager
import android.net.Network

/**
 * Notifies the host when a network becomes available. NetworkCallback runs off the main
 * thread, so the work is posted back to the UI thread before touching the WebView.
 */
internal class NetworkReadyCallback(private val host: HunterWebView) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // onAvailable can fire for each network that comes up, so recovery may run more than once.
        host.activity.runOnUiThread { HunterWebView.recoverFromConnectivity(host) }
    }
}
