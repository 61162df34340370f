/*
 * Decodes a login reply carrying tenant and session token; missing ok becomes true.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val ok: Boolean = true,
    val tenant: LoginTenant,
    val sessionToken: String
)
