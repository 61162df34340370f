package app.network

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Keys of the values kept in the session DataStore.
 */
object PreferencesKeys {
    val SESSION_TOKEN = stringPreferencesKey("session_token")
    val USER = stringPreferencesKey("user")
    /** Written by the bridge's enable/disableBiometric: it holds whether biometric unlock is on. */
    val BIOMETRIC_ENABLED = booleanPreferencesKey("biometric_enabled")
    val BASE_URL = stringPreferencesKey("base_url")
    val DEVICE_TOKEN = stringPreferencesKey("device_token")
    val ONBOARDING_DONE = booleanPreferencesKey("onboarding_done")
}
