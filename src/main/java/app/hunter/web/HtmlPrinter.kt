package app.hunter.web

import android.app.Activity
import android.print.PrintAttributes
import android.print.PrintJobInfo
import android.print.PrintManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Prints an HTML document via the system print manager on a custom label-sized medium.
 *  Waits until the job leaves the created state or the wait budget runs out. Returns
 *  "unavailable", "fail" or "cancel" on failure, or null on success. */
internal object HtmlPrinter {
    suspend fun printHtmlDocument(
        activity: Activity,
        html: String,
        jobName: String,
        widthMm: Double,
        heightMm: Double,
    ): String? {
        val printManager = activity.getSystemService(PrintManager::class.java) ?: return "unavailable"

        // Scripts and file access are off; the document is printed as static markup.
        val webView = WebView(activity)
        webView.settings.javaScriptEnabled = false
        webView.settings.allowFileAccess = false
        val loaded =
            suspendCancellableCoroutine<Boolean> { cont ->
                webView.webViewClient =
                    object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String?) {
                            if (cont.isActive) cont.resume(true)
                        }

                        // The document is static markup: never navigate away from it.
                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            request: WebResourceRequest,
                        ): Boolean = true
                    }
                // The client is set before loading, so onPageFinished always finds the
                // continuation. Relative links resolve against the base URL.
                webView.loadDataWithBaseURL("https://portal.example/", html, "text/html", "utf-8", null)
                // Cancelling the wait destroys the WebView.
                cont.invokeOnCancellation { webView.destroy() }
            }
        if (!loaded) return "fail"
        delay(200)

        // Square labels count as portrait.
        val portrait = heightMm >= widthMm
        // Media size is given in mils (thousandths of an inch), at least 100.
        val customMedia =
            PrintAttributes.MediaSize(
                "hunter_${widthMm.toInt()}x${heightMm.toInt()}",
                "Label ${widthMm.toInt()}\u00d7${heightMm.toInt()} mm",
                (widthMm / 25.4 * 1000).toInt().coerceAtLeast(100),
                (heightMm / 25.4 * 1000).toInt().coerceAtLeast(100),
            )
        val attributes =
            PrintAttributes.Builder()
                .setMediaSize(if (portrait) customMedia.asPortrait() else customMedia.asLandscape())
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .build()
        // If print throws, the WebView is destroyed here and "unavailable" is returned.
        val printJob =
            runCatching {
                    printManager.print(
                        jobName.take(60),
                        webView.createPrintDocumentAdapter(jobName.take(60)),
                        attributes
                    )
                }
                .getOrElse {
                    webView.destroy()
                    return "unavailable"
                }

        // Poll while the job is still being created, up to 900 000 ms.
        var waited = 0
        // Polls every 400 ms, at most 2250 times.
        while (printJob.info.state == PrintJobInfo.STATE_CREATED && waited < 900_000) {
            delay(400)
            waited += 400
        }
        delay(800) // grace period before the WebView is released
        webView.destroy()
        // Cancellation is checked before failure; any other state, including a still-queued job,
        // counts as success.
        return when {
            printJob.isCancelled -> "cancel"
            printJob.isFailed -> "fail"
            else -> null
        }
    }
}
