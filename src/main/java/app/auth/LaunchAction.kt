package app.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.auth2.resendVerification
import app.network.AuthRepository
import app.network.AuthSession
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import rest.hunter.merchant.HunterApp

/**
 * The verify-email screen's actions, launched on [scope]. Kind 0 ([target] is a Context) sends the
 * verification email again and says so. Kind 1 ([target] is the AuthRepository) reloads the Firebase
 * user; [verified] turns true once its address is verified, which lets the app move on.
 */
internal class LaunchAction(
    private val scope: CoroutineScope,
    private val target: Any,
    private val verified: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            when (kind) {
                0 -> {
                    val context = target as Context
                    val status = mutableStateOf<String?>(null)
                    resendVerification(AuthSession(context, (context.applicationContext as HunterApp).repo), status)
                    Toast.makeText(context, status.value, Toast.LENGTH_SHORT).show()
                }
                else -> {
                    // Offline, the user stays as last loaded.
                    runCatching { (target as AuthRepository).refresh() }
                    verified.value = FirebaseAuth.getInstance().currentUser?.isEmailVerified == true
                }
            }
        }
    }
}
