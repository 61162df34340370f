package app.startup

import com.google.firebase.FirebaseApp
import rest.hunter.merchant.HunterApp

object StartupInitializer {
    /**
     * Starts Firebase from the app's resources; without Firebase options it stays off and push
     * reports itself unavailable.
     */
    fun initialize(app: HunterApp) {
        FirebaseApp.initializeApp(app)
    }
}
