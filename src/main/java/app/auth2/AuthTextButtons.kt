/*
 * Six fixed labels, each a composable lambda with a RowScope receiver, so an entry's content fits
 * any row-scoped slot such as a button's content. The two resend labels use AccentColor; the
 * others are white at 0.6 to 0.8 alpha.
 */
package app.auth2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.theme.AccentColor

enum class AuthTextButtons(val content: @Composable RowScope.() -> Unit) {
    CHANGE_NUMBER({ Text("Change number", color = Color.White.copy(alpha = 0.7f)) }),
    RESEND_CODE({ Text("Resend code", color = AccentColor) }),
    RESEND_EMAIL({ Text("Resend email", color = AccentColor) }),
    FORGOT_PASSWORD({ Text("Forgot password?", color = Color.White.copy(alpha = 0.6f)) }),
    NEW_ACCOUNT({ Text("New to Quillmark? Create an account", color = Color.White.copy(alpha = 0.8f)) }),
    BACK_TO_SIGN_IN({ Text("Back to sign in", color = Color.White.copy(alpha = 0.7f)) })
}
