package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

/** One message in a conversation thread. */
@Serializable
data class ConversationMessage(
    val id: String,
    val role: String,
    val text: String = "",
    val imageUrls: List<String> = emptyList(),
    val createdAt: String,
)
