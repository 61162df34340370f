/*
 * Conversation list plus counts; absent fields decode as an empty list and default InboxCounts().
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConversationListResponse(
    val conversations: List<InboxConversation> = emptyList(),
    val counts: InboxCounts = InboxCounts(),
)
