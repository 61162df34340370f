package rest.hunter.merchant.push

/**
 * Emitted on HunterApp.events for each push message that arrives while the app runs.
 */
data class NotificationEvent(val type: String?, val deepLink: String?)
