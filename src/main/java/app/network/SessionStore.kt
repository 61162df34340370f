/*
 * Keeps the session token, user, biometric flag and backend base URL in the preferences DataStore.
 * The token and URL also have in-memory copies, so repeated reads skip the store. Token lookups
 * fill their copy under a mutex that clearSession also holds, so a logout and a reload cannot
 * interleave. Call ensureLoaded early to warm both copies.
 */
package app.network

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import rest.hunter.merchant.HunterApp

class SessionStore(val context: HunterApp) {
  val tokenDataStore = context.store.data.map { it[PreferencesKeys.SESSION_TOKEN] }
  val userDataStore  = context.store.data.map { it[PreferencesKeys.USER] }

  @Volatile var sessionToken: String? = null
    private set
  @Volatile private var baseUrl: String? = null
  private val lock = Mutex()

  suspend fun getSessionToken(): String? {
    sessionToken?.let { return it }
    // The lock keeps a lookup from caching the old token again while a logout is writing.
    return lock.withLock { context.store.data.first()[PreferencesKeys.SESSION_TOKEN].also { sessionToken = it } }
  }

  /** Reads the stored token and base URL into the in-memory copies. */
  suspend fun ensureLoaded() {
    getSessionToken()
    getBaseUrl()
  }

  suspend fun isBiometricEnabled(): Boolean =
    context.store.data.first()[PreferencesKeys.BIOMETRIC_ENABLED] == true

  suspend fun setBiometricEnabled(enabled: Boolean) =
    context.store.edit { it[PreferencesKeys.BIOMETRIC_ENABLED] = enabled }

  suspend fun saveSession(token: String, user: String?) {
    // The cache is set before the write, so readers see the new token at once.
    sessionToken = token
    context.store.edit { prefs ->
      prefs[PreferencesKeys.SESSION_TOKEN] = token
      // A null user removes any stored user rather than leaving the previous one.
      if (user != null) prefs[PreferencesKeys.USER] = user else prefs.remove(PreferencesKeys.USER)
    }
  }

  suspend fun clearSession(): Unit = lock.withLock {
    sessionToken = null
    context.store.edit { prefs ->
      prefs.remove(PreferencesKeys.SESSION_TOKEN)
      prefs.remove(PreferencesKeys.USER)
    }
  }

  suspend fun getBaseUrl(): String {
    baseUrl?.let { return it }
    val stored = context.store.data.first()[PreferencesKeys.BASE_URL]
    return (stored ?: "https://api.backend.example").trimEnd('/').also { baseUrl = it }
  }

  suspend fun setBaseUrl(url: String?) {
    // Blank or null input resets to the default: "  " trims to empty, becomes null, and the stored
    // key is removed.
    val cleaned = url?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }
    val normalized = cleaned ?: "https://api.backend.example".trimEnd('/')
    baseUrl = normalized
    context.store.edit { prefs ->
      if (cleaned != null) prefs[PreferencesKeys.BASE_URL] = cleaned else prefs.remove(PreferencesKeys.BASE_URL)
    }
  }
}
