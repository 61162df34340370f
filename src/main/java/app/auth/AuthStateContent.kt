/*
 * Chooses the screen for the current AuthPhase and wires each screen to callbacks built from the
 * states, scope, repository, context and deep-link flow held by the constructor. Each callback is
 * wrapped in remember and keyed on exactly the values it captures, so one instance survives
 * recomposition and is rebuilt only when one of those values changes. The AnimatedContentScope
 * parameter is received but not used by any branch, so screens cannot read it from here.
 */
package app.auth

import android.content.Context
import android.content.res.Configuration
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

/**
 * Holds no state of its own; every mutable value it reads or hands out is owned by the caller that
 * constructs it.
 */
internal class AuthStateContent(
    private val splashDone: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val session: AuthRepository,
    private val context: Context,
    private val emailVerified: MutableState<Boolean>,
    private val deepLinkFlow: MutableStateFlow<String?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, phase: AuthPhase) {
        when (phase) {
            AuthPhase.Loading -> {
                // Keyed on splashDone alone, so LaunchSplash keeps receiving the same kind-0
                // StateAction across recompositions.
                val onLoaded = remember(splashDone) { StateAction(splashDone, 0) }
                LaunchSplash(onLoaded)
            }
            AuthPhase.Onboarding -> {
                val onFinished = remember(coroutineScope, session) {
                    // Finishing onboarding launches OnboardingDoneLambda on the coroutine scope.
                    DeferredAction(0, coroutineScope, session)
                }
                OnboardingScreen { onFinished() }
            }
            AuthPhase.SignIn -> {
                // Sign-in takes none of this class's fields.
                AuthScreens.SignInScreen()
            }
            AuthPhase.EmailVerification -> {
                // Kind 0 captures the context and kind 1 the repository; both share the scope and
                // the emailVerified state.
                val resendVerification = remember(coroutineScope, context, emailVerified) {
                    LaunchAction(coroutineScope, context, emailVerified, 0)
                }
                val signIn = remember(coroutineScope, session, emailVerified) {
                    LaunchAction(coroutineScope, session, emailVerified, 1)
                }
                // The kind-0 action goes first and the kind-1 action second, matching the two
                // positional parameters of VerifyEmailScreen.
                VerifyEmailScreen(resendVerification, signIn)
            }
            AuthPhase.MainApp -> {
                // Masking with UI_MODE_NIGHT_MASK keeps the night-mode bits of uiMode, and
                // UI_MODE_NIGHT_YES means night mode is on, so darkMode follows the system setting.
                val darkMode = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                PortalScreen(deepLinkFlow, darkMode)
            }
        }
    }
}
