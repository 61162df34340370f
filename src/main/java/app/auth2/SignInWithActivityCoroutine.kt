/*
 * Passes the Activity to session.signIn and returns its result unchanged.
 */
package app.auth2

import android.app.Activity
import app.network.AuthSession

internal suspend fun signInWithActivity(session: AuthSession, activity: Activity): Any? =
    session.signIn(activity)
