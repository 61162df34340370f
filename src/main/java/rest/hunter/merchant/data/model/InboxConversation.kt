/*
 * Holds one inbox conversation as a serializable value: contact details, last-message preview,
 * activity timestamps kept as plain strings, read and snooze state, assignee, AI and
 * human-takeover flags, labels and order count.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails without it; any other field missing from the input
 * takes the default shown here, such as channel "messenger", inboxStatus "open" and within24h
 * true.
 */
@Serializable
data class InboxConversation(
    val id: String,
    val psid: String = "",
    val channel: String = "messenger",
    val displayName: String = "Customer",
    val profilePictureUrl: String? = null,
    val phone: String? = null,
    val preview: String? = null,
    val previewRole: String? = null,
    val lastUserMsgAt: String? = null,
    val lastBotMsgAt: String? = null,
    val lastActivityAt: String? = null,
    val unread: Boolean = false,
    val inboxStatus: String = "open",
    val snoozedUntil: String? = null,
    val isSnoozed: Boolean = false,
    val assignee: Assignee? = null,
    val aiDisabled: Boolean = false,
    val humanTakeoverUntil: String? = null,
    val agentMuted: Boolean = false,
    val muteReason: String? = null,
    val needsHuman: Boolean = false,
    val labels: List<String> = emptyList(),
    val orderCount: Int = 0,
    val within24h: Boolean = true,
    val matchSnippet: String? = null
)
