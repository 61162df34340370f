/*
 * Shows the email verification prompt, reading the address from the app's Firebase Auth user when
 * it composes. The column stacks a title, a body naming the address, a full-width Continue button
 * and a Resend text button, spaced 16 dp apart. The screen keeps no state of its own and leaves
 * both actions to its caller.
 */
package app.auth2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.theme.BrandColor
import app.ui.theme.ScreenBackground
import rest.hunter.merchant.HunterApp

/**
 * The EmailVerification phase: the signed-in user's address waits for its link. Continue checks
 * again ([onContinue]); Resend email sends the link again ([onResend]).
 */
@Composable
fun VerifyEmailScreen(onResend: () -> Unit, onContinue: () -> Unit) {
    // The application context must be a HunterApp; any other application class makes this cast
    // throw ClassCastException.
    val app = LocalContext.current.applicationContext as HunterApp
    val to = app.firebaseAuth.currentUser?.email.orEmpty()
    Column(
        Modifier.fillMaxSize().background(ScreenBackground).systemBarsPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        authTitle("Verify your email")
        // With no signed-in user or no address, to is blank, so the text reads "your email"
        // instead.
        authBody("We sent a link to ${to.ifBlank { "your email" }}. Open it, then tap Continue.")
        // Tapping Continue just calls onContinue; this screen checks nothing itself.
        Button(
            onContinue, Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = BrandColor),
        ) { SwitchableContent(0, "Continue", false)(this) }
        TextButton(onResend, content = AuthTextButtons.RESEND_EMAIL.content)
    }
}
