/*
 * Serializable customer contact details; every field defaults to null, so omitted keys decode as
 * null.
 */
package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Customer(
    val name: String? = null,
    val phone: String? = null,
    val address: String? = null,
)
