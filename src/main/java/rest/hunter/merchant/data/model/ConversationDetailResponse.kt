/*
 * One conversation with its messages; absent fields decode as an empty list or null.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConversationDetailResponse(
    val conversation: InboxConversation,
    val messages: List<ConversationMessage> = emptyList(),
    val nextCursor: String? = null,
)
