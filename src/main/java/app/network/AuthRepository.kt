package app.network

import androidx.datastore.preferences.core.edit
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import model.RequestBody
import rest.hunter.merchant.data.model.LoginResponse
import rest.hunter.merchant.data.model.OkResponse

class AuthRepository(
    val sessionStore: SessionStore,
    val apiClient: ApiClient,
) {
    /**
     * Called by logout before the local session is cleared; anything it throws is swallowed there.
     */
    var onLogout: (suspend () -> Unit)? = null

    suspend fun loginWithFirebase(idToken: String, businessName: String?): LoginResponse {
        val body = buildJsonObject {
            put("idToken", idToken)
            // A null business name is left out of the body rather than sent as JSON null.
            businessName?.let { put("businessName", it) }
        }
        val rawResponse = apiClient.postRequest("/api/v1/auth/firebase", body = body)
        val response = apiJson.decodeFromString(LoginResponse.serializer(), rawResponse)
        // The session is saved only after decoding succeeds, so a bad response throws and leaves
        // the stored session unchanged.
        sessionStore.saveSession(response.sessionToken, response.tenant.name)
        return response
    }

    suspend fun login(email: String, password: String): LoginResponse {
        val body = buildJsonObject {
            // Only the email is trimmed; the password is sent exactly as typed.
            put("email", email.trim())
            put("password", password)
        }
        val rawResponse = apiClient.postRequest("/api/v1/auth/login", body = body)
        val res = apiJson.decodeFromString(LoginResponse.serializer(), rawResponse)
        sessionStore.saveSession(res.sessionToken, res.tenant.name)
        return res
    }

    suspend fun logout() {
        // Failures of the server call and the listener do not stop the local session from being cleared.
        runCatching { apiClient.postRequest("/api/v1/auth/logout") }
        runCatching { onLogout?.invoke() }
        sessionStore.clearSession()
    }

    suspend fun registerDeviceToken(token: String) {
        val body = buildJsonObject {
            put("token", token)
            put("platform", "android")
        }
        apiClient.postRequest("/api/v1/device-tokens", body = body)
        // The token is stored locally only if the server call returned without throwing.
        sessionStore.context.store.edit { it[PreferencesKeys.DEVICE_TOKEN] = token }
    }

    /**
     * Linking leaves the stored session untouched.
     */
    suspend fun linkFirebaseAccount(idToken: String): OkResponse {
        val body = buildJsonObject { put("idToken", idToken) }
        val rawResponse = apiClient.postRequest("/api/v1/auth/firebase/link", body = body)
        return apiJson.decodeFromString(OkResponse.serializer(), rawResponse)
    }

    /**
     * Signs in at the backend with the body's Firebase ID token, or links it to the signed-in account
     * (no outcome then). An account that doesn't exist yet and got no business name needs one first.
     */
    suspend fun submit(body: RequestBody): AuthState? {
        if (!body.signIn) {
            linkFirebaseAccount(body.idToken)
            return null
        }
        return try {
            SignedIn(loginWithFirebase(body.idToken, body.businessName).tenant)
        } catch (e: AuthException) {
            if (e.code != "business_name_required") throw e
            NeedsBusinessName(body.email, body.phone)
        }
    }

    suspend fun sendPasswordReset(email: String) {
        FirebaseAuth.getInstance().sendPasswordResetEmail(email.trim()).await()
    }

    /** Reloads the Firebase user, so a verified email or a changed account is seen. */
    suspend fun refresh() {
        FirebaseAuth.getInstance().currentUser?.reload()?.await()
    }
}
