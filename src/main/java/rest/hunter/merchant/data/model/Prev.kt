/*
 * Holds four serializable totals; each defaults to zero, so keys missing from the input decode as
 * zero.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Prev(val conversations: Int = 0, val orders: Int = 0, val revenue: Double = 0.0, val aiReplies: Int = 0)
