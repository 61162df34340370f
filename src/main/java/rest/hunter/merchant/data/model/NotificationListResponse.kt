/*
 * Notification page with cursor and unread count; absent fields decode as empty, null or zero.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationListResponse(
    val notifications: List<AppNotification> = emptyList(),
    val nextCursor: String? = null,
    val unreadCount: Int = 0
)
