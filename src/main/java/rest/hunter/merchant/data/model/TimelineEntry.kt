/*
 * One serializable timeline stage record, whose actor defaults to "system" when omitted.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TimelineEntry(
    val at: String,
    val stage: String,
    val by: String = "system",
    val note: String? = null,
)
