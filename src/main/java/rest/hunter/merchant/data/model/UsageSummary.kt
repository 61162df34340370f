/*
 * Serializable usage totals in paisa, a reply count and an optional top-up; absent keys take
 * defaults.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UsageSummary(
  val balancePaisa: Double = 0.0,
  val todayPaisa: Double = 0.0,
  val monthPaisa: Double = 0.0,
  val replies: Int = 0,
  val topup: Topup? = null,
)
