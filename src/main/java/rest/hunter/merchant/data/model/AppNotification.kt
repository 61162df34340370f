/*
 * Serializable notification in which only id and createdAt are required when decoding.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AppNotification(
    val id: String,
    val type: String = "",
    val title: String = "",
    val body: String = "",
    val link: String? = null,
    val deepLink: String? = null,
    val readAt: String? = null,
    val createdAt: String
)
