/*
 * Each call writes one edit, SessionPreferencesEdit(2, null), to the preferences DataStore that
 * the repository's session store reaches through its context.
 */
package app.auth

import androidx.datastore.preferences.core.edit
import app.network.AuthRepository
import app.network.SessionPreferencesEdit
import app.network.store

internal class OnboardingDoneLambda(
    private val session: AuthRepository,
) {
    suspend operator fun invoke() {
        // Runs from DeferredAction kind 0, launched when onboarding finishes.
        session.sessionStore.context.store.edit(
            SessionPreferencesEdit(2, null),
        )
    }
}
