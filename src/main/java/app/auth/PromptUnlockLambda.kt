package app.auth

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import app.hunter.web.BiometricAuth

internal class PromptUnlockLambda(
    private val context: Context,
    private val biometricUnlocked: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // Without an Activity nothing happens and biometricUnlocked keeps its value.
        val activity = context as? Activity ?: return
        val error = BiometricAuth.prompt(activity, "Unlock Hunter", "Confirm it's you")
        // Only a successful prompt unlocks; a failure leaves it as it was.
        if (error == null) {
            biometricUnlocked.value = true
        }
    }
}
