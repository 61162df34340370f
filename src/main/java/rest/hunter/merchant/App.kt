package rest.hunter.merchant

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.auth.AuthPhase
import app.auth.AuthStateContent
import app.auth.BiometricUnlockLambda
import app.auth.FallbackSupplier
import app.auth.PromptUnlockLambda
import app.auth.SessionResetLambda
import app.auth.SignOutButton
import app.auth.SignOutLambda
import app.network.PreferencesKeys
import app.network.store
import app.ui.theme.ScreenBackground
import kotlinx.coroutines.launch

object App {
    /**
     * The phase follows what is stored: no onboarding-done key → Onboarding, a session whose Firebase
     * user's email is not verified yet → EmailVerification, a session → MainApp, else SignIn. The
     * animated splash (Loading) comes first. Each flow moves the phase by what it stores.
     */
    @Composable
    @Suppress("UNCHECKED_CAST")
    fun AppContent(activity: MainActivity) {
        val app = activity.application as HunterApp
        val session = app.repo
        val scope = rememberCoroutineScope()
        val splashDone = remember { FallbackSupplier(0)() as MutableState<Boolean> }
        val biometricGateEnabled = remember { FallbackSupplier(1)() as MutableState<Boolean> }
        val biometricGateResolved = remember { FallbackSupplier(2)() as MutableState<Boolean> }
        val biometricUnlocked = remember { FallbackSupplier(5)() as MutableState<Boolean> }
        val startSessionToken = remember { mutableStateOf<String?>(null) }
        // The verify-email screen's Continue sets this once the email is verified; the gate has its own.
        val emailVerified = remember { mutableStateOf(false) }
        val prefs by app.store.data.collectAsState(initial = null)
        val stored = prefs
        val phase = when {
            stored == null || !splashDone.value -> AuthPhase.Loading
            stored[PreferencesKeys.ONBOARDING_DONE] != true -> AuthPhase.Onboarding
            stored[PreferencesKeys.SESSION_TOKEN] != null && !emailVerified.value &&
                app.firebaseAuth.currentUser?.let { it.email != null && !it.isEmailVerified } == true -> AuthPhase.EmailVerification
            stored[PreferencesKeys.SESSION_TOKEN] != null -> AuthPhase.MainApp
            else -> AuthPhase.SignIn
        }

        // The system splash goes once the stored state, and so the first phase, is known.
        LaunchedEffect(stored != null) {
            if (stored == null) return@LaunchedEffect
            // Biometric unlock guards a session the app starts with, when the merchant turned it on.
            startSessionToken.value = stored[PreferencesKeys.SESSION_TOKEN]
            biometricGateEnabled.value = stored[PreferencesKeys.BIOMETRIC_ENABLED] == true && startSessionToken.value != null
            activity.initialized = true
        }
        // Signed out, the next account's email is checked anew.
        val signedIn = stored?.get(PreferencesKeys.SESSION_TOKEN) != null
        LaunchedEffect(signedIn) { if (!signedIn) emailVerified.value = false }
        // A 401 from the backend signs out, which moves the phase back to SignIn.
        LaunchedEffect(session) { SignOutLambda(session)() }
        LaunchedEffect(phase) {
            if (phase == AuthPhase.MainApp) {
                BiometricUnlockLambda(session, activity, biometricGateEnabled, biometricGateResolved, startSessionToken, biometricUnlocked)()
            }
        }

        val content = remember(session, activity) {
            AuthStateContent(splashDone, scope, session, activity, emailVerified, activity.deepLinkFlow)
        }
        MaterialTheme(colorScheme = darkColorScheme()) {
            if (phase == AuthPhase.MainApp && biometricGateEnabled.value && !biometricUnlocked.value) {
                Column(
                    Modifier.fillMaxSize().background(ScreenBackground),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("Hunter is locked", color = Color.White, style = MaterialTheme.typography.titleLarge)
                    Button(onClick = { scope.launch { PromptUnlockLambda(activity, biometricUnlocked)() } }) {
                        Text("Unlock")
                    }
                    TextButton(onClick = { scope.launch { SessionResetLambda(session, biometricUnlocked)() } }) {
                        SignOutButton.invoke(this)
                    }
                }
            } else {
                AnimatedContent(targetState = phase, label = "phase") { content(this, it) }
            }
        }
    }
}
