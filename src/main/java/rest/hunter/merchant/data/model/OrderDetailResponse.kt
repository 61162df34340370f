/*
 * Serializable pairing of one OmsOrder with a RiskReport that is null when absent.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderDetailResponse(
    val order: OmsOrder,
    val risk: RiskReport? = null
)
