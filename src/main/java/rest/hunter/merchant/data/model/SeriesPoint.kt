/*
 * Serializable metrics point; date is required, while absent counts and revenue decode as zero.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SeriesPoint(
    val date: String,
    val conversations: Int = 0,
    val orders: Int = 0,
    val revenue: Double = 0.0,
    val aiReplies: Int = 0
)
