package rest.hunter.merchant.ui

import kotlinx.serialization.Serializable

/** Route of the app's tab screen. */
@Serializable
object TabsRoute
