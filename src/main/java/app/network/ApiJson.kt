package app.network

import kotlinx.serialization.json.Json

/**
 * The one Json for request and response bodies; fields the app doesn't know are skipped.
 */
val apiJson = Json { ignoreUnknownKeys = true }
