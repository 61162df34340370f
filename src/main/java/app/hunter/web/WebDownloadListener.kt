/*
 * Handles downloads started in the WebView, choosing a path by URL scheme. blob: URLs are ignored,
 * because the injected page shim posts them. data: URLs are saved on the host's coroutine scope
 * through FileOpener. Other URLs go to the system DownloadManager on API 29+, with the WebView's
 * cookies attached. Older versions, and any exception while queueing, fall back to opening the URL
 * externally.
 */
package app.hunter.web

import android.app.DownloadManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast
import kotlinx.coroutines.launch

/** Routes WebView downloads: `data:` URLs are saved through the host, other URLs go to the
 *  system downloader on API 29+ and are otherwise handed to [HunterWebView.openExternalUrl]. */
internal class WebDownloadListener(
    private val host: HunterWebView,
) : DownloadListener {
    override fun onDownloadStart(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long,
    ) {
        val context = host.activity
        val uri = Uri.parse(url)
        // The scheme is matched exactly as parsed, so only lowercase "blob" and "data" take the
        // special branches.
        when (uri.scheme) {
            // blob: downloads are posted by the injected page shim instead.
            "blob" -> return
            "data" -> {
                // A missing MIME type becomes "application/octet-stream" for the save, while
                // guessFileName still receives the original, possibly null, value.
                val resolvedMimeType = mimeType ?: "application/octet-stream"
                val filename = URLUtil.guessFileName(url, contentDisposition, mimeType)
                // The save runs on the host's scope, so this callback returns immediately.
                host.scope.launch {
                    FileOpener.open(host, resolvedMimeType, url, filename)
                }
            }

            else -> {
                // The name comes from Content-Disposition when present, else from the URL path,
                // with an extension guessed from the MIME type.
                val filename = URLUtil.guessFileName(url, contentDisposition, mimeType)
                try {
                    // The Request builder and enqueue can throw, for example on a non-http(s) URI
                    // or an unavailable download service. The catch below then opens the URL
                    // externally.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val request =
                            DownloadManager.Request(uri)
                                .setMimeType(mimeType)
                                .addRequestHeader("User-Agent", userAgent)
                                .setTitle(filename)
                                .setNotificationVisibility(
                                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                                )
                                .setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS,
                                    filename
                                )
                        // Carry the WebView session cookies with the download.
                        CookieManager.getInstance().getCookie(url)?.let {
                            // The header is added only when CookieManager holds cookies for this
                            // URL.
                            request.addRequestHeader("Cookie", it)
                        }
                        // The toast shows only after enqueue succeeds, using the same filename as
                        // the saved file.
                        context.getSystemService(DownloadManager::class.java)!!.enqueue(request)
                        Toast.makeText(
                            context,
                            "Downloading $filename\u2026",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else host.openExternalUrl(uri)
                } catch (_: Exception) {
                    host.openExternalUrl(uri)
                }
            }
        }
    }
}
