/*
 * Tenant identity within a login reply; a missing email decodes as null.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginTenant(
    val id: String,
    val name: String,
    val slug: String,
    val email: String? = null
)
