/*
 * Sends JSON POST requests on the IO dispatcher through one shared OkHttp client, which carries an
 * AuthInterceptor bound to this client. Each request appends a filtered, URL-encoded query string
 * to the base URL taken from SessionStore, after that store has been loaded. A 401 response emits
 * a Unit on events, and any non-2xx status throws AuthException with an error code and message
 * read from the response body.
 */
package app.network

import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ApiClient(internal val sessionStore: SessionStore) {
    /**
     * With one extra buffer slot, tryEmit can record a 401 without suspending. With no
     * subscribers, the signal is simply dropped.
     */
    private val mutableEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val events: SharedFlow<Unit> = mutableEvents
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .addInterceptor(AuthInterceptor(this))
        .build()
    private val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun postRequest(
        url: String,
        params: Map<String, Any?> = emptyMap(),
        body: JsonObject? = null,
    ): String {
        return withContext(Dispatchers.IO) {
            // The store must be loaded before the base URL is read.
            sessionStore.ensureLoaded()
            val baseUrl = sessionStore.getBaseUrl()
            // Only parameters with a non-empty value go into the query string.
            val query = params.filter { it.value != null && it.value.toString().isNotEmpty() }
                .entries
                .joinToString("&") { (key, value) ->
                    URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value.toString(), "UTF-8")
                }
            // For example, url "/items?x=1" with params {page=2, q=null} gives base +
            // "/items?x=1&page=2". The "&" is chosen because url already contains '?'.
            val fullUrl = baseUrl + url +
                if (query.isNotEmpty()) (if (url.contains('?')) "&" else "?") + query else ""
            // When no body is given, "{}" is still posted, so every request carries a JSON body.
            val requestBody = if (body != null) {
                apiJson.encodeToString(JsonElement.serializer(), body).toRequestBody(jsonMediaType)
            } else {
                "{}".toRequestBody(jsonMediaType)
            }
            val request = Request.Builder()
                .url(fullUrl)
                .post(requestBody)
                .build()
            // execute() blocks, which is why the call runs on Dispatchers.IO. The use block closes
            // the response after the body is read.
            httpClient.newCall(request).execute().use { response ->
                val text = response.body?.string() ?: ""
                // A 401 both emits the event and falls through to the exception below.
                if (response.code == 401) {
                    mutableEvents.tryEmit(Unit)
                }
                if (response.code !in 200..299) {
                    val (code, message) = parseErrorBody(text)
                    // When the body has no message or code, the message falls back to the HTTP
                    // status, for example "Request failed (500)".
                    throw AuthException(code, message ?: "Request failed (${response.code})")
                }
                text
            }
        }
    }

    private companion object {
        /**
         * Prefers "error" over "code" as the code, and uses the code as the message when "message"
         * is absent. Bodies that are malformed, not an object, or hold a non-primitive field
         * return null for both values.
         */
        private fun parseErrorBody(body: String): Pair<String?, String?> {
            return try {
                val obj = apiJson.decodeFromString(JsonElement.serializer(), body) as? JsonObject
                val code = obj?.get("error")?.jsonPrimitive?.contentOrNull
                    ?: obj?.get("code")?.jsonPrimitive?.contentOrNull
                val message = obj?.get("message")?.jsonPrimitive?.contentOrNull ?: code
                code to message?.let(::capitalizeFirst)
            } catch (e: Exception) {
                null to null
            }
        }

        private fun capitalizeFirst(value: String): String {
            // Only snake-case values without spaces are rewritten. For example, "invalid_token"
            // becomes "Invalid token", while "Bad request" and "denied" are returned as they are.
            if (!value.contains('_') || value.contains(' ')) return value
            return value.replace('_', ' ').replaceFirstChar { it.uppercase(Locale.ROOT) }
        }
    }
}
