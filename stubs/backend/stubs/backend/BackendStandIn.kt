/*
 * Stand-in for the REST backend (https://api.backend.example): a small working server on 127.0.0.1 for
 * exactly the calls the app makes. It keeps accounts, sessions (the bearer tokens it issues) and the
 * device tokens of each session in memory, checks Firebase ID tokens of the Firebase Auth stand-in,
 * answers errors as {"error": code, "message": text} with a 4xx status, and 401 for an unknown session.
 */
package stubs.backend

import com.google.firebase.auth.IdTokens
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.UUID
import org.json.JSONObject

/**
 * Answers the app's POST calls from memory on a loopback port picked at start. Each handler runs
 * under this object's lock. The sign-in paths issue a fresh session token. Every other path needs
 * a known bearer session or gets 401. Tests can read the accounts, sessions, device tokens and
 * call log directly.
 */
class BackendStandIn : Closeable {
    class Account(val id: String, val name: String, val email: String?, val password: String?) {
        val firebaseUids = mutableSetOf<String>()
        val slug = name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
    }

    class DeviceToken(val token: String, val platform: String)

    private class Failure(val status: Int, val code: String, message: String) : Exception(message)

    val accounts = mutableListOf<Account>()
    /** Session token → account. */
    val sessions = mutableMapOf<String, Account>()
    /** Session token → device tokens registered with it. */
    val deviceTokens = mutableMapOf<String, MutableList<DeviceToken>>()
    /** The paths of the calls received, in order. */
    val calls = mutableListOf<String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        route("/api/v1/auth/login") { body, _ ->
            val email = body.optString("email")
            val account = accounts.firstOrNull { it.email == email && it.password == body.optString("password") }
                ?: throw Failure(400, "invalid_credentials", "Invalid email or password")
            login(account)
        }
        route("/api/v1/auth/firebase") { body, _ ->
            val claims = claims(body)
            val uid = claims.getString("sub")
            val email = claims.optString("email").takeIf { it.isNotEmpty() }
            val account = accounts.firstOrNull { uid in it.firebaseUids }
                ?: accounts.firstOrNull { email != null && it.email == email }
                ?: body.optString("businessName").trim().takeIf { it.isNotEmpty() }?.let { addAccount(it, email, null) }
                ?: throw Failure(404, "business_name_required", "Business name required")
            account.firebaseUids += uid
            login(account)
        }
        route("/api/v1/auth/firebase/link") { body, session ->
            sessions[session]!!.firebaseUids += claims(body).getString("sub")
            JSONObject().put("ok", true)
        }
        route("/api/v1/auth/logout") { _, session ->
            sessions.remove(session)
            JSONObject().put("ok", true)
        }
        route("/api/v1/device-tokens") { body, session ->
            val token = body.optString("token").takeIf { it.isNotEmpty() }
                ?: throw Failure(400, "invalid_token", "A device token is required")
            deviceTokens.getOrPut(session!!) { mutableListOf() } += DeviceToken(token, body.optString("platform"))
            JSONObject().put("ok", true)
        }
        server.start()
    }

    @Synchronized
    fun addAccount(name: String, email: String?, password: String?): Account =
        Account(UUID.randomUUID().toString(), name, email, password).also { accounts += it }

    private fun claims(body: JSONObject): JSONObject =
        IdTokens.verify(body.optString("idToken")) ?: throw Failure(401, "invalid_id_token", "The ID token is not valid")

    private fun login(account: Account): JSONObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = account
        val tenant = JSONObject().put("id", account.id).put("name", account.name).put("slug", account.slug)
            .put("email", account.email)
        return JSONObject().put("ok", true).put("tenant", tenant).put("sessionToken", token)
    }

    /** Sign-in calls take no session; every other call needs a known one. */
    private fun route(path: String, handler: (JSONObject, String?) -> JSONObject) {
        server.createContext(path) { exchange ->
            synchronized(this) { calls += exchange.requestURI.path }
            val (status, reply) = try {
                if (exchange.requestMethod != "POST" || exchange.requestURI.path != path) {
                    throw Failure(404, "not_found", "No such endpoint")
                }
                val session = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                if (!path.endsWith("/login") && !path.endsWith("/firebase") && session !in sessions) {
                    throw Failure(401, "unauthorized", "Session expired. Sign in again.")
                }
                val text = exchange.requestBody.readBytes().decodeToString()
                val body = runCatching { JSONObject(text) }.getOrNull()
                    ?: throw Failure(400, "invalid_body", "The body must be a JSON object")
                synchronized(this) { 200 to handler(body, session) }
            } catch (e: Failure) {
                e.status to JSONObject().put("error", e.code).put("message", e.message)
            }
            reply(exchange, status, reply.toString())
        }
    }

    private fun reply(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
