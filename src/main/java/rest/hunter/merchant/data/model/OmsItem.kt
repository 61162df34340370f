/*
 * Serializable item record; every field except name takes its default when absent from input.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OmsItem(
    val name: String,
    val qty: Int = 1,
    val price: Double = 0.0,
    val sku: String? = null,
    val size: String? = null,
    val imageUrl: String? = null
)
