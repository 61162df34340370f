/*
 * Part of the Firebase Authentication stand-in: signs the ID tokens it issues (HMAC-SHA256 over the
 * claims), and checks them for the backend stand-in, as the real backend checks Firebase's signature.
 */
package com.google.firebase.auth

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

internal object IdTokens {
    private val key = SecretKeySpec(java.security.SecureRandom().generateSeed(32), "HmacSHA256")

    fun sign(uid: String, email: String?, emailVerified: Boolean): String {
        val claims = JSONObject().put("sub", uid).put("email", email).put("email_verified", emailVerified)
            .put("iat", System.currentTimeMillis() / 1000)
        val body = Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toString().toByteArray())
        return "$body.${signature(body)}"
    }

    /** The claims of a token this stand-in issued, or null for any other string. */
    fun verify(token: String): JSONObject? {
        val body = token.substringBefore('.')
        if (token != "$body.${signature(body)}") return null
        return runCatching { JSONObject(String(Base64.getUrlDecoder().decode(body))) }.getOrNull()
    }

    private fun signature(body: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(key) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(body.toByteArray()))
    }
}
