package app.auth

import app.network.AuthRepository
import app.network.SessionPreferencesEdit
import app.network.SessionStorage

internal class AuthCheckLambda(
    private val session: AuthRepository,
) {
    suspend operator fun invoke() {
        // Runs from DeferredAction kind 0, launched when onboarding finishes.
        Y3.a_2.t(
            SessionStorage.of(session.sessionStore.app),
            SessionPreferencesEdit(2, null),
        )
    }
}
