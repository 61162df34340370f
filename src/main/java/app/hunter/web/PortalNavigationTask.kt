package app.hunter.web

import android.net.Uri
import androidx.compose.runtime.State
import continuations.SuspendBlockStep
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import results.ResultChecks

/**
 * Coroutine block that opens the current URL value in the web view, either by
 * sending a NAVIGATE event to the loaded portal page or by loading the page.
 */
class PortalNavigationTask(
    private val deepLinkFlow: MutableStateFlow<String?>,
    private val host: HunterWebView,
    private val urlState: State<String?>,
    completion: Continuation<Any?>?
) : SuspendBlockStep(2, completion), Function2<Any?, Any?, Any?> {

    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        return PortalNavigationTask(deepLinkFlow, host, urlState, completion)
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val task = create(scope as CoroutineScope, completion as Continuation<Any?>) as PortalNavigationTask
        task.invokeSuspend(Unit)
        return Unit
    }

    override fun invokeSuspend(result: Any): Any? {
        ResultChecks.throwOnFailure(result)
        // With no URL value the call returns early, and deepLinkFlow.value = null is skipped.
        val raw = urlState.value ?: return Unit
        deepLinkFlow.value = null
        val target = PortalUrls.toPortalPath(raw)
        val currentUrl = host.webView.url?.let { Uri.parse(it) }
        val targetInbox = target.startsWith("/portal/inbox")
        // Already on the inbox: load the page again instead of sending an event
        val alreadyInInbox = targetInbox && currentUrl != null && currentUrl.path?.startsWith("/portal/inbox") == true
        // An event needs a finished first load, no recorded error and a page on the portal host.
        // Otherwise the page is loaded and lastError is cleared first.
        if (!alreadyInInbox && host.firstLoadDone.value && host.lastError.value == null && PortalUrls.isPortalUri(currentUrl)) {
            val data = JSONObject().put("path", target)
            host.emitEvent("NAVIGATE", data)
        } else {
            host.lastError.value = null
            host.webView.loadUrl(PortalUrls.toAbsoluteUrl(target))
        }
        return Unit
    }
}
