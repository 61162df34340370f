/*
 * Serializable per-phone summary of order outcomes; every field has a default, so JSON missing any
 * key still decodes.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RiskReport(
    val phone: String? = null,
    val orders: Int = 0,
    val delivered: Int = 0,
    val returned: Int = 0,
    val cancelled: Int = 0,
    val successRate: Double = 0.0,
    val level: String = "new",
    val reasons: List<String> = emptyList()
)
