package app.auth

import app.auth2.DescriptorBuilderLambda
import app.hunter.web.HunterWebView
import app.hunter.web.JsBackCallback
import app.network.AuthRepository
import app.onboarding.NavigateBackAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.descriptors.SerialDescriptor
import w4.L_2

/**
 * kind decides how first and second are cast, so passing a mismatched pair throws
 * ClassCastException on invoke.
 */
internal class DeferredAction(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : kotlin.jvm.functions.Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            2 -> l1.b_2.d(
                first as String,
                u4.g.e,
                emptyArray<SerialDescriptor>(),
                DescriptorBuilderLambda(second as L_2, 2),
            )
            1 -> {
                val fallback = NavigateBackAction(second as c.m_2, 2)
                val webView = first as HunterWebView
                // After a load error the page cannot handle back, so the native fallback runs.
                // Otherwise the page's __hunterBack handler decides, and the expression yields
                // false when no handler is defined.
                if (webView.loadError() != null) {
                    fallback.invoke()
                } else {
                    webView.view().evaluateJavascript(
                        "window.__hunterBack?window.__hunterBack():false",
                        JsBackCallback(webView, fallback),
                    )
                }
                Unit
            }
            0 -> {
                val check = AuthCheckLambda(
                    session = second as AuthRepository,
                )
                (first as CoroutineScope).launch { check() }
                // Returns at once; the check runs later on the given scope.
                Unit
            }
            else -> {
                // Index of alternative element names, lowercased when enums are decoded case-insensitively.
                val options = second as x4.c_2
                val cacheKey = first as SerialDescriptor
                val keys = mutableMapOf<String, Int>()
                val caseInsensitive = options.a.m && cacheKey.kind == u4.f_2.c
                y4.j_2.j(cacheKey, options)
                for (index in 0 until cacheKey.elementsCount) {
                    cacheKey.getElementAnnotations(index)
                        .filterIsInstance<x4.o_2>()
                        .singleOrNull()
                        ?.names
                        ?.forEach { name -> y4.j_2.c(keys, cacheKey, if (caseInsensitive) name.lowercase() else name, index) }
                    // The element's own name is also registered lowercased, so "Red" is found
                    // under "red".
                    if (caseInsensitive) {
                        y4.j_2.c(keys, cacheKey, cacheKey.getElementName(index).lowercase(), index)
                    }
                }
                // When no names were registered, a shared empty map is returned instead of the
                // empty mutable one.
                keys.ifEmpty { emptyMap() }
            }
        }
    }
}
