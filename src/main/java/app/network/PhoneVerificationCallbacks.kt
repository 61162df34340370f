/*
 * Handles Firebase phone-verification callbacks by writing their results into the shared state
 * held in the request. Each callback first ends loading. A completed verification signs in with
 * the credential through runAuthAction. A failure sets a readable error. A sent code stores the
 * verification id and resend token, then moves the step to code entry.
 */
package app.network

import app.auth2.AuthStep
import app.auth2.PhoneVerificationRequest
import app.auth2.endLoading
import app.auth2.friendlyAuthError
import app.auth2.runAuthAction
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import kotlinx.coroutines.tasks.await

class PhoneVerificationCallbacks(
  private val request: PhoneVerificationRequest,
) : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
  override fun onVerificationCompleted(credential: PhoneAuthCredential) {
    endLoading(request.isLoading)
    runAuthAction(
      request.focusManager,
      request.coroutineScope,
      request.serverUrl,
      request.verificationId,
      request.errorMessage,
      request.repository,
      request.haptic,
      request.shake,
      request.isLoading,
      request.infoMessage,
      request.step,
      request.showServer,
      request.email,
      false,
    ) { request.repository.signInWith(request.firebaseAuth.signInWithCredential(credential).await().user!!, null) }
  }
  override fun onVerificationFailed(e: FirebaseException) {
    endLoading(request.isLoading)
    request.errorMessage.value = friendlyAuthError(e)
  }
  override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
    endLoading(request.isLoading)
    request.forceResendingToken.value = token
    request.verificationId.value = verificationId
    request.infoMessage.value = "Code sent to ${request.phone}"
    val step = request.step
    // The error is cleared only on entering the code step, so a resend while already on that step
    // keeps any message shown.
    if (step.value != AuthStep.PhoneCode) {
      step.value = AuthStep.PhoneCode
      request.errorMessage.value = null
    }
  }
}
