/*
 * Saves the token as the session and re-injects the document-start script.
 */
package app.hunter.web

internal suspend fun syncToken(host: HunterWebView, token: String) {
    host.sessionStore.saveSession(token, null)
    host.injectDocumentStartScript()
}
