/*
 * Robolectric tests of the app repository and session store against the backend served on a local
 * port. They cover login, error-body mapping, logout, unauthorized responses, Firebase login and
 * linking, and base-URL normalisation. Before each test the session is cleared and the base URL
 * points at the backend, which is closed afterwards. `failure` runs a suspending call that must
 * throw AuthException and returns it, so its code and message can be checked. `rawServer` answers
 * every request with one fixed status and body, for responses the backend never gives.
 */
package app.network

import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rest.hunter.merchant.HunterApp
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class SessionCoreTest {
    private val app = ApplicationProvider.getApplicationContext<HunterApp>()
    private val repo = app.repo
    private val store = repo.sessionStore
    private val backend = BackendStandIn()

    @Before
    fun pointAtBackend() = runBlocking {
        store.clearSession()
        store.setBaseUrl(backend.url)
    }

    @After
    fun stop() = backend.close()

    /**
     * fail() is declared as returning normally, so the explicit throw gives the try branch no
     * value. This leaves the caught exception as the only result of the block.
     */
    private fun failure(block: suspend () -> Unit): AuthException = runBlocking {
        try {
            block()
            fail("expected AuthException")
            throw AssertionError()
        } catch (e: AuthException) {
            e
        }
    }

    /** Answers every request with the given status and body. */
    private fun rawServer(status: Int, body: String): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(status, body.length.toLong()); it.responseBody.use { out -> out.write(body.toByteArray()) } }
            start()
        }

    @Test
    fun loginStoresTheSessionAndTheNextRequestCarriesIt() = runBlocking {
        backend.addAccount("Rahim Store", "rahim@shop.test", "secret1")
        // The email is padded with spaces, and the login still matches the account.
        val response = repo.login(" rahim@shop.test ", "secret1")
        assertEquals(response.sessionToken, store.getSessionToken())
        assertEquals("Rahim Store", store.userDataStore.first())

        // The device token is sent with the stored session token, recorded with platform "android"
        // and kept in preferences.
        repo.registerDeviceToken("fcm-1")
        val sent = backend.deviceTokens.getValue(response.sessionToken).single()
        assertEquals("fcm-1" to "android", sent.token to sent.platform)
        assertEquals("fcm-1", app.store.data.first()[PreferencesKeys.DEVICE_TOKEN])
    }

    @Test
    fun errorBodiesBecomeMessages() {
        backend.addAccount("Shop", "a@shop.test", "right")
        // A JSON error body gives both the error code and the message.
        val wrong = failure { repo.login("a@shop.test", "wrong") }
        assertEquals("invalid_credentials" to "Invalid email or password", wrong.code to wrong.message)

        val html = rawServer(502, "<html>Bad gateway</html>")
        runBlocking { store.setBaseUrl("http://127.0.0.1:${html.address.port}") }
        // A non-JSON body falls back to a generic message carrying the status code.
        assertEquals("Request failed (502)", failure { repo.login("a@shop.test", "x") }.message)
        html.stop(0)

        val codeOnly = rawServer(400, """{"error":"invalid_token"}""")
        runBlocking { store.setBaseUrl("http://127.0.0.1:${codeOnly.address.port}") }
        // A body with only an error code still yields a readable message.
        assertEquals("Invalid token", failure { repo.login("a@shop.test", "x") }.message)
        codeOnly.stop(0)
    }

    @Test
    fun logoutRunsOnLogoutAndClearsTheSessionEvenWhenTheServerFails() = runBlocking {
        backend.addAccount("Shop", "b@shop.test", "secret1")
        val token = repo.login("b@shop.test", "secret1").sessionToken
        // Gives logout a signed-in Firebase user to sign out.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("b-${token}@shop.test", "secret1").await()
        repo.logout()
        // Logout ended the backend session, signed Firebase out and cleared the local token.
        assertFalse(token in backend.sessions)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(store.getSessionToken())

        store.saveSession("kept-offline", "Shop")
        // Port 1 can't be reached, yet logout still clears the local token.
        store.setBaseUrl("http://127.0.0.1:1")
        repo.logout()
        assertNull(store.getSessionToken())

        // A lookup while the logout is still writing doesn't bring the old token back.
        store.saveSession("looked-up", "Shop")
        // launch only queues the clear. yield lets it start, so the lookup runs while the clear is
        // under way, and after join the token must still be null.
        val clearing = launch { store.clearSession() }
        yield()
        store.getSessionToken()
        clearing.join()
        assertNull(store.getSessionToken())
    }

    @Test
    fun unauthorizedEmitsAnEventThrowsAndStoresNoDeviceToken() = runBlocking {
        // A token the backend doesn't know makes it answer unauthorized.
        store.saveSession("unknown-session", null)
        app.store.edit { it.remove(PreferencesKeys.DEVICE_TOKEN) }
        // Started undispatched so the collector is already waiting on events when the request
        // runs.
        val event = async(start = CoroutineStart.UNDISPATCHED) { repo.apiClient.events.first() }
        val error = failure { repo.registerDeviceToken("fcm-2") }
        assertEquals("Session expired. Sign in again.", error.message)
        withTimeout(5_000) { event.await() }
        // The failed registration stores no device token.
        assertNull(app.store.data.first()[PreferencesKeys.DEVICE_TOKEN])
    }

    @Test
    fun firebaseLoginAndLinkRoundTrip() = runBlocking {
        val auth = FirebaseAuth.getInstance()
        val owner = auth.createUserWithEmailAndPassword("owner@shop.test", "secret1").await().user!!
        val idToken = owner.getIdToken(false).await().token!!

        // A new Firebase user without a business name is refused with the code
        // business_name_required.
        val missing = failure { repo.loginWithFirebase(idToken, null) }
        assertEquals("business_name_required", missing.code)

        val response = repo.loginWithFirebase(idToken, "Karim Traders")
        assertEquals("Karim Traders", response.tenant.name)
        assertEquals(response.sessionToken, store.getSessionToken())

        val partner = auth.createUserWithEmailAndPassword("partner@shop.test", "secret1").await().user!!
        // Linking adds the second uid to the same backend session and keeps the stored token.
        assertTrue(repo.linkFirebaseAccount(partner.getIdToken(false).await().token!!).ok)
        assertEquals(setOf(owner.uid, partner.uid), backend.sessions.getValue(response.sessionToken).firebaseUids)
        assertEquals(response.sessionToken, store.getSessionToken())
    }

    @Test
    fun baseUrlIsTrimmedAndBlankFallsBackToTheDefault() = runBlocking {
        // Surrounding spaces and the trailing slash are removed both from the value read back and
        // from the stored preference.
        store.setBaseUrl(" http://127.0.0.1:9000/ ")
        assertEquals("http://127.0.0.1:9000", store.getBaseUrl())
        assertEquals("http://127.0.0.1:9000", app.store.data.first()[PreferencesKeys.BASE_URL])

        // A blank URL removes the stored key, and reads fall back to the built-in default.
        store.setBaseUrl("  ")
        assertEquals("https://api.backend.example", store.getBaseUrl())
        assertNull(app.store.data.first()[PreferencesKeys.BASE_URL])
    }
}
