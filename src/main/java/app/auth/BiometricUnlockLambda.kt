/*
 * Settles a biometric gate once per resolution: after the enabled and not-yet-resolved checks
 * pass, every remaining path sets both biometricUnlocked and biometricGateResolved. The checks run
 * in a fixed order: a missing start token, then the stored biometric flag, then whether the
 * context is an Activity, and only then the system prompt.
 */
package app.auth

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import app.hunter.web.BiometricAuth
import app.network.AuthRepository

internal class BiometricUnlockLambda(
    private val session: AuthRepository,
    private val context: Context,
    private val biometricGateEnabled: MutableState<Boolean>,
    private val biometricGateResolved: MutableState<Boolean>,
    private val startSessionToken: MutableState<String?>,
    private val biometricUnlocked: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // A disabled or already resolved gate returns without touching either state, so calls
        // after resolution are no-ops.
        if (!biometricGateEnabled.value) return
        if (biometricGateResolved.value) return
        // A missing session or biometrics turned off unlocks without prompting.
        if (startSessionToken.value == null) {
            biometricUnlocked.value = true
            biometricGateResolved.value = true
            return
        }
        if (!session.sessionStore.isBiometricEnabled()) {
            biometricUnlocked.value = true
            biometricGateResolved.value = true
            return
        }
        val activity = context as? Activity
        // With no Activity to host the prompt, the gate resolves as locked and is not retried.
        if (activity == null) {
            biometricUnlocked.value = false
            biometricGateResolved.value = true
            return
        }
        val error = BiometricAuth.prompt(activity, "Unlock Hunter", "Confirm it's you")
        // A null error means the prompt succeeded; any error leaves the user locked, but the gate
        // still counts as resolved.
        biometricUnlocked.value = error == null
        biometricGateResolved.value = true
    }
}
