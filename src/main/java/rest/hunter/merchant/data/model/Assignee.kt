package rest.hunter.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Serializable assignee; a missing color decodes as null.
 */
@Serializable
data class Assignee(
    val id: String,
    val name: String,
    val color: String? = null
)
