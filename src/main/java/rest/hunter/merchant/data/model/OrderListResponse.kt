/*
 * Serializable list of OmsOrder values plus string-keyed integer counts, both empty when absent.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderListResponse(
    val orders: List<OmsOrder> = emptyList(),
    val counts: Map<String, Int> = emptyMap()
)
