/*
 * Wraps one required LoginTenant; decoding fails when the tenant key is missing.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SessionResponse(
    val tenant: LoginTenant
)
