/*
 * Gives every Context one shared preferences DataStore named by AppConstants.DATA_STORE_NAME.
 */
package app.network

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.store: DataStore<Preferences> by preferencesDataStore(name = AppConstants.DATA_STORE_NAME)
