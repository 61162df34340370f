/*
 * Serializable tenant profile that exposes its access tokens only as boolean flags saying whether
 * one is present.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Defaulted properties let decoding succeed when the JSON omits them; settings is kept as an
 * untyped JsonObject.
 */
@Serializable
data class TenantMe(
    val id: String,
    val name: String,
    val slug: String,
    val isActive: Boolean = true,
    val facebookPageId: String? = null,
    val hasFacebookPageAccessToken: Boolean = false,
    val whatsappPhoneNumberId: String? = null,
    val hasWhatsAppAccessToken: Boolean = false,
    val settings: JsonObject? = null,
    val businessCategory: String? = null,
)
