package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

/** Per-bucket counts for the inbox segments. */
@Serializable
data class InboxCounts(
    val open: Int = 0,
    val done: Int = 0,
    val snoozed: Int = 0,
    val unassigned: Int = 0,
    val human: Int = 0,
    val all: Int = 0,
)
