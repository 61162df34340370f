/*
 * Holds one serializable insights summary for a range: counts, money totals, orders per source,
 * plus a series, channel split and prev value.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks a field yields zero, an empty
 * collection, or "today" for range.
 */
@Serializable
data class InsightsOverview(
    val range: String = "today",
    val conversations: Int = 0,
    val newCustomers: Int = 0,
    val messagesIn: Int = 0,
    val aiReplies: Int = 0,
    val aiHandledPct: Double = 0.0,
    val humanNeeded: Int = 0,
    val orders: Int = 0,
    val revenue: Double = 0.0,
    val avgOrderValue: Double = 0.0,
    val ordersBySource: Map<String, Int> = emptyMap(),
    val interestedNoOrder: Int = 0,
    val openTickets: Int = 0,
    val leadsDue: Int = 0,
    val aiCostPaisa: Double = 0.0,
    val series: List<SeriesPoint> = emptyList(),
    val channelSplit: List<ChannelCount> = emptyList(),
    val prev: Prev = Prev(),
)
