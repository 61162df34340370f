/*
 * Carries a reply result; an empty object decodes as ok true with a null message.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReplyResponse(
    val ok: Boolean = true,
    val message: ConversationMessage? = null,
)
