package app.network

import rest.hunter.merchant.HunterApp

/**
 * Holds the app and its repository for background sync; the REST client has no sync calls yet.
 */
class SyncManager(val app: HunterApp, val repo: AuthRepository)
