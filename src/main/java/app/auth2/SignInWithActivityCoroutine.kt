package app.auth2

import android.app.Activity
import app.network.AuthRepository2

/**
 * Sign-in needs an Activity, so callers resolve one from their Context first.
 */
internal suspend fun signInWithActivity(viewModel: AuthRepository2, activity: Activity): Any? =
    viewModel.signIn(activity)
