package app.network

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.coroutines.Continuation

/**
 * Edit block for the session DataStore; kind 2 (OnboardingDoneLambda) records that onboarding is done.
 */
class SessionPreferencesEdit(private val kind: Int, completion: Continuation<Unit>?) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesKeys.ONBOARDING_DONE] = true
    }
}
