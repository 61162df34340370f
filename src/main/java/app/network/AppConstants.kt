/*
 * Holds the name under which the session DataStore is stored.
 */
package app.network

object AppConstants {
    const val DATA_STORE_NAME = "hunter_session"
}
