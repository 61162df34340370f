/*
 * Builds the process-wide auth and sync objects once in onCreate, sharing one SessionStore between
 * ApiClient and AuthRepository. StartupInitializer then runs after every field is set.
 */
package rest.hunter.merchant

import android.app.Application
import app.auth.LogoutCallback
import app.network.ApiClient
import app.network.AuthRepository
import app.network.SessionStore
import app.network.SyncManager
import app.startup.StartupInitializer
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.MutableSharedFlow

class HunterApp : Application() {
    /**
     * Extra buffer of eight lets emitters avoid suspending while collectors, such as
     * MainActivity's deep-link collector, lag.
     */
    val events = MutableSharedFlow<Any>(extraBufferCapacity = 8)

    lateinit var repo: AuthRepository
    lateinit var syncManager: SyncManager
    val firebaseAuth: FirebaseAuth get() = FirebaseAuth.getInstance()

    override fun onCreate() {
        super.onCreate()
        val sessionStore = SessionStore(this)
        val apiClient = ApiClient(sessionStore)
        repo = AuthRepository(sessionStore, apiClient)
        syncManager = SyncManager(this, repo)
        // Assigned only after repo exists, so logout handling never precedes repository creation.
        repo.onLogout = LogoutCallback(this, null)
        StartupInitializer.initialize(this)
    }
}
