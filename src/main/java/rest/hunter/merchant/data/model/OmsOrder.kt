/*
 * Holds one order record as read from or written to JSON by kotlinx.serialization, with timestamps
 * kept as plain strings and money as Doubles in the given currency; nothing here computes or
 * checks totals.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Only id and createdAt lack defaults, so decoding fails without them, while any other missing key
 * takes its default, such as an empty items list or "pending" stage; Customer, OmsItem and
 * TimelineEntry must be serializable too.
 */
@Serializable data class OmsOrder(
    val id: String,
    val shortId: String = "",
    val createdAt: String,
    val updatedAt: String? = null,
    val psid: String = "",
    val channel: String = "",
    val status: String = "",
    val paymentStatus: String = "",
    val deliveryStatus: String = "",
    val fulfillmentStage: String = "pending",
    val source: String = "agent",
    val customer: Customer = Customer(),
    val items: List<OmsItem> = emptyList(),
    val subtotal: Double = 0.0,
    val discountAmount: Double = 0.0,
    val deliveryCharge: Double = 0.0,
    val totalAmount: Double = 0.0,
    val currency: String = "BDT",
    val couponCode: String? = null,
    val collectionStatus: String = "unpaid",
    val cancelReason: String? = null,
    val returnReason: String? = null,
    val changeRequest: String? = null,
    val internalNote: String? = null,
    val publicUrl: String? = null,
    val courierName: String? = null,
    val trackingCode: String? = null,
    val trackingUrl: String? = null,
    val estimatedDeliveryAt: String? = null,
    val timeline: List<TimelineEntry> = emptyList(),
    val risk: String? = null
)
