package app.auth

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import app.auth2.AuthScreens
import app.auth2.VerifyEmailScreen
import app.network.AuthRepository
import app.onboarding.LaunchSplash
import app.onboarding.OnboardingScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import ui.PortalScreen

internal class AuthStateContent(
    private val state: MutableState<Boolean>,
    private val paywall: CoroutineScope,
    private val session: AuthRepository,
    private val context: Context,
    private val biometricGateEnabled: MutableState<Boolean>,
    private val biometricGatePassed: MutableStateFlow<String?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, phase: AuthPhase) {
        when (phase) {
            AuthPhase.Loading -> {
                // Keyed remember reuses the same action across recompositions and rebuilds it only
                // when a captured object changes.
                val onLoaded = remember(state) { StateAction(state, 0) }
                LaunchSplash(onLoaded)
            }
            AuthPhase.Onboarding -> {
                val onFinished = remember(paywall, session) {
                    // Finishing onboarding launches AuthCheckLambda on the paywall scope.
                    DeferredAction(0, paywall, session)
                }
                OnboardingScreen { onFinished() }
            }
            AuthPhase.SignIn -> {
                AuthScreens.SignInScreen()
            }
            AuthPhase.EmailVerification -> {
                // Kind 0 captures the context and kind 1 the repository; both share the scope and
                // the biometric gate state.
                val resendVerification = remember(paywall, context, biometricGateEnabled) {
                    LaunchAction(paywall, context, biometricGateEnabled, 0)
                }
                val signIn = remember(paywall, session, biometricGateEnabled) {
                    LaunchAction(paywall, session, biometricGateEnabled, 1)
                }
                VerifyEmailScreen(resendVerification, signIn)
            }
            AuthPhase.MainApp -> {
                // Masking with 48 (0x30) keeps the night-mode bits of uiMode, and 32 (0x20) means
                // night mode is on, so darkMode follows the system setting.
                val darkMode = (LocalConfiguration.current.uiMode and 48) == 32
                PortalScreen(biometricGatePassed, darkMode)
            }
        }
    }
}
