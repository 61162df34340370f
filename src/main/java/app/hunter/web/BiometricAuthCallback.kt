/*
 * Bridges a biometric prompt's callbacks to a suspended coroutine. Success resumes it with null
 * and each error resumes it with a short code string, so callers read null as success. The
 * isActive checks keep a cancelled or already resumed continuation from being resumed again, since
 * a second resume would throw.
 */
package app.hunter.web

import android.hardware.biometrics.BiometricPrompt
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class BiometricAuthCallback(
    private val continuation: CancellableContinuation<String?>
) : BiometricPrompt.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, msg: CharSequence) {
        if (continuation.isActive) {
            val result = when (errorCode) {
                BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED,
                BiometricPrompt.BIOMETRIC_ERROR_CANCELED -> "cancel"
                BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT,
                BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT -> "lockout"
                BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE,
                BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS,
                BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT -> "unavailable"
                else -> "fail"
            }
            continuation.resume(result)
        }
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        if (continuation.isActive) {
            continuation.resume(null)
        }
    }
}
