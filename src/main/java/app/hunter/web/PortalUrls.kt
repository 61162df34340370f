/*
 * Maps deep-link strings and URLs onto paths under /portal and back to absolute URLs on the portal
 * base. toPortalPath accepts raw paths, the billing keyword, order: and chat: prefixes, and links
 * that isPortalUri accepts. Anything unrecognised falls back to /portal.
 */
package app.hunter.web

import android.net.Uri

/**
 * Portal URL helpers — maps deep-link strings to portal paths.
 */

object PortalUrls {
    val baseUri = Uri.parse("https://portal.example".trimEnd('/'))
    val baseHost: String = baseUri.host.orEmpty().removePrefix("www.")

    val paymentDomains = listOf(
        "facebook.com", "fb.com", "instagram.com",
        "sslcommerz.com", "bka.sh", "bkash.com", "nagad.com.bd",
        "aamarpay.com", "shurjopayment.com", "stripe.com", "paypal.com"
    )

    fun isPortalUri(uri: Uri?): Boolean {
        if (uri == null) return false
        val host = uri.host?.lowercase() ?: return false
        val base = baseHost
        // The dot prefix accepts real subdomains but rejects a host that merely ends with the same
        // text.
        return uri.scheme == "https" && (host == base || host.endsWith(".$base"))
    }

    fun toPortalPath(raw: String?): String {
        val target = raw?.trim().orEmpty()
        if (target.startsWith("/portal")) return target
        return when (target) {
            "", "billing" -> if (target == "billing") "/portal/billing" else "/portal"
            else -> {
                // For example order: 42 becomes /portal/orders/42, and an empty id falls back to
                // /portal.
                if (target.startsWith("order:")) {
                    val id = target.removePrefix("order:").trim()
                    if (id.isEmpty()) "/portal" else "/portal/orders/${Uri.encode(id)}"
                } else if (target.startsWith("chat:")) {
                    val q = target.removePrefix("chat:").trim()
                    if (q.isEmpty()) "/portal/inbox" else "/portal/inbox?c=${Uri.encode(q)}"
                } else if (target.startsWith("http")) {
                    val uri = Uri.parse(target)
                    // Plain http links fail the https check here and fall back to /portal.
                    if (isPortalUri(uri)) {
                        val path = uri.encodedPath ?: "/portal"
                        val qs = uri.encodedQuery?.let { "?$it" } ?: ""
                        path + qs
                    } else {
                        "/portal"
                    }
                } else "/portal"
            }
        }
    }

    fun toAbsoluteUrl(path: String): String {
        val base = baseUri.toString().trimEnd('/')
        val rel = if (path.startsWith("/")) path else "/$path"
        return "$base$rel"
    }
}
