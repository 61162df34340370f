package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * The last wallet top-up; fields that are absent decode as zero or null.
 */
@Serializable
data class Topup(
    val amountPaisa: Double = 0.0,
    val status: String? = null,
    val createdAt: String? = null,
)
