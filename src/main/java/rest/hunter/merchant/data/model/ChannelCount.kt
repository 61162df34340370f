/*
 * Holds one channel's conversation count, zero when the payload omits it.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChannelCount(
    val channel: String,
    val conversations: Int = 0,
)
