/*
 * Handles keyboard submits on the sign-in screens and sends each one to one of three flows:
 * password sign-in, account creation, or sending a phone code. The private primary constructor
 * takes a kind and an untyped target. The two public constructors fix the kind together with the
 * target's type: 0 with an AuthStep, 1 with a Context. The password and create-account flows go
 * through runAuthAction with a suspend action object. The phone flow calls sendPhoneCode directly.
 * All three receive the same MutableState holders, so whatever they write to loading, error, info,
 * step or server state shows up on the screen that owns those holders.
 */
package app.auth2

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import app.network.AuthRepository
import app.network.AuthSession
import kotlinx.coroutines.CoroutineScope

// kind 0: target is an AuthStep; kind 1: target is the Context to submit from
internal class SignInKeyboardActions private constructor(
    private val kind: Int,
    private val target: Any,
    private val session: AuthSession,
    private val repository: AuthRepository,
    private val focusManager: FocusManager,
    private val email: MutableState<String>,
    private val passwordOrPhone: MutableState<String>,
    private val serverUrl: MutableState<String>,
    private val verificationId: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val haptic: HapticFeedback,
    private val infoMessage: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val shake: Animatable<Float, AnimationVector1D>,
    private val step: MutableState<AuthStep>,
    private val showServer: MutableState<Boolean>,
    private val businessNameOrResendToken: MutableState<*>,
) : Function1<KeyboardActionScope, Unit> {

    /**
     * Kind 0 constructor. The chosen AuthStep decides at submit time which sign-in step runs.
     */
    constructor(
        action: AuthStep,
        session: AuthSession,
        repository: AuthRepository,
        email: MutableState<String>,
        passwordOrPhone: MutableState<String>,
        focusManager: FocusManager,
        coroutineScope: CoroutineScope,
        serverUrl: MutableState<String>,
        verificationId: MutableState<String?>,
        errorMessage: MutableState<String?>,
        haptic: HapticFeedback,
        shake: Animatable<Float, AnimationVector1D>,
        isLoading: MutableState<Boolean>,
        infoMessage: MutableState<String?>,
        step: MutableState<AuthStep>,
        showServer: MutableState<Boolean>,
        businessNameOrResendToken: MutableState<*>,
    ) : this(
        0,
        action,
        session,
        repository,
        focusManager,
        email,
        passwordOrPhone,
        serverUrl,
        verificationId,
        errorMessage,
        isLoading,
        haptic,
        infoMessage,
        coroutineScope,
        shake,
        step,
        showServer,
        businessNameOrResendToken,
    )

    /**
     * Kind 1 constructor. The Context is kept as the target and handed to sendPhoneCode.
     */
    constructor(
        context: Context,
        focusManager: FocusManager,
        session: AuthSession,
        email: MutableState<String>,
        passwordOrPhone: MutableState<String>,
        serverUrl: MutableState<String>,
        verificationId: MutableState<String?>,
        errorMessage: MutableState<String?>,
        isLoading: MutableState<Boolean>,
        coroutineScope: CoroutineScope,
        infoMessage: MutableState<String?>,
        repository: AuthRepository,
        haptic: HapticFeedback,
        shake: Animatable<Float, AnimationVector1D>,
        step: MutableState<AuthStep>,
        showServer: MutableState<Boolean>,
        businessNameOrResendToken: MutableState<*>,
    ) : this(
        1,
        context,
        session,
        repository,
        focusManager,
        email,
        passwordOrPhone,
        serverUrl,
        verificationId,
        errorMessage,
        isLoading,
        haptic,
        infoMessage,
        coroutineScope,
        shake,
        step,
        showServer,
        businessNameOrResendToken,
    )

    /**
     * The scope is ignored. The flow is chosen only from kind and target, which never change after
     * construction.
     */
    override fun invoke(scope: KeyboardActionScope) {
        // Any kind other than 0 casts target to Context. That cast holds because only the Context
        // constructor sets kind to 1, and the primary constructor is private. The same false flag
        // is passed to sendPhoneCode as to runAuthAction.
        when (kind) {
            // Only AuthStep.SignIn uses the plain email and password step. Every other step
            // goes to the create-account step, which also reads the business name.
            0 -> if (target == AuthStep.SignIn) {
                // SignInSuspend gets the email and password holders rather than their text, so it
                // uses whatever is typed when the action actually runs.
                runAuthAction(
                    focusManager,
                    coroutineScope,
                    serverUrl,
                    verificationId,
                    errorMessage,
                    repository,
                    haptic,
                    shake,
                    isLoading,
                    infoMessage,
                    step,
                    showServer,
                    email,
                    false,
                    SignInSuspend(
                        session = session,
                        repository = repository,
                        email = email,
                        password = passwordOrPhone
                    ),
                )
            } else {
                // The create-account step receives passwordOrPhone as the password. It also gets
                // the untyped businessNameOrResendToken holder, which this class passes on without
                // reading or checking its element type.
                runAuthAction(
                    focusManager,
                    coroutineScope,
                    serverUrl,
                    verificationId,
                    errorMessage,
                    repository,
                    haptic,
                    shake,
                    isLoading,
                    infoMessage,
                    step,
                    showServer,
                    email,
                    false,
                    CreateAccountSuspend(
                        session,
                        email,
                        passwordOrPhone,
                        businessNameOrResendToken
                    ),
                )
            }
            else -> sendPhoneCode(
                target as Context,
                focusManager,
                session,
                email,
                passwordOrPhone,
                serverUrl,
                verificationId,
                errorMessage,
                isLoading,
                coroutineScope,
                infoMessage,
                repository,
                haptic,
                shake,
                step,
                showServer,
                businessNameOrResendToken,
                false,
            )
        }
    }
}
