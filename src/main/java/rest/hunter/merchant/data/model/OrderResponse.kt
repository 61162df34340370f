/*
 * Wraps one OmsOrder under an "order" key; having no default, decoding fails when that key is
 * absent.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderResponse(
    val order: OmsOrder,
)
