/*
 * Bare acknowledgement reply; an absent ok field decodes as true.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OkResponse(val ok: Boolean = true)
