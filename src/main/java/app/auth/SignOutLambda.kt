package app.auth

import app.network.AuthRepository

internal class SignOutLambda(
    private val session: AuthRepository,
) {
    // Collects the session's event flow; this never completes normally.
    suspend operator fun invoke(): Nothing {
        // Suspends while the flow stays active; cancelling the calling coroutine is the way to
        // stop it.
        session.apiClient.events.collect(SignOutOnUnauthorized(session))
    }
}
