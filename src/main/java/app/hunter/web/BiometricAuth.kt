package app.hunter.web

import android.app.Activity
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import kotlinx.coroutines.suspendCancellableCoroutine

/** Biometric unlock on the platform BiometricManager and BiometricPrompt. */
object BiometricAuth {
    /** [available]: the device has biometric hardware; [enrolled]: it can authenticate now. */
    class State(val available: Boolean, val enrolled: Boolean)

    @Suppress("DEPRECATION")
    fun state(activity: Activity): State {
        val result = activity.getSystemService(BiometricManager::class.java)?.canAuthenticate()
            ?: BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
        return State(
            available = result == BiometricManager.BIOMETRIC_SUCCESS ||
                result == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED,
            enrolled = result == BiometricManager.BIOMETRIC_SUCCESS,
        )
    }

    /** Shows the prompt and waits: null on success, else the reason BiometricAuthCallback gives. */
    suspend fun prompt(activity: Activity, title: String, subtitle: String): String? =
        suspendCancellableCoroutine { cont ->
            val callback = BiometricAuthCallback(cont)
            val executor = activity.mainExecutor
            val cancel = CancellationSignal()
            val prompt = BiometricPrompt.Builder(activity)
                .setTitle(title)
                .setSubtitle(subtitle)
                // The prompt's Cancel button counts as a user cancel.
                .setNegativeButton("Cancel", executor) { _, _ ->
                    callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancel")
                }
                .build()
            // Cancelling the wait closes the prompt.
            cont.invokeOnCancellation { cancel.cancel() }
            prompt.authenticate(cancel, executor, callback)
        }
}
