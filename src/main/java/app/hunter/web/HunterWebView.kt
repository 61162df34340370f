/*
 * Hosts the portal in one WebView and links it to native code. Construction builds and configures
 * the view, installs a message bridge and a document-start script, loads the start URL and
 * registers for network changes. Pages post JSON messages over a HunterNative channel, and
 * handleBridgeMessage dispatches them by their k field, mostly onto the coroutine scope. Native
 * answers and events return through evaluateJavascript into window functions that the injected
 * script defines, while Compose state fields expose theme, progress, loading and errors to the UI.
 * The detached flag, set by detach, stops events, answers, reconnect reloads and session clearing
 * once the view is destroyed.
 */
package app.hunter.web

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.webkit.ScriptHandler
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.google.firebase.FirebaseApp
import rest.hunter.merchant.HunterApp

/**
 * Building an instance has side effects: the WebView is created and starts loading, and a network
 * callback is registered, so detach has to run when the screen goes away. darkTheme seeds
 * isDarkTheme, and initialPath becomes startUrl.
 */
class HunterWebView(
    internal val activity: ComponentActivity,
    internal val scope: CoroutineScope,
    darkTheme: Boolean,
    initialPath: String,
) {
    /**
     * The cast throws ClassCastException for any other application class. The session store read
     * here supplies the token that is written into the page script and compared against incoming
     * token messages.
     */
    internal val app = activity.application as HunterApp
    internal val sessionStore = app.repo.sessionStore

    /**
     * Assigned by setupWebView from init, so it is set before any public method can run; after
     * detach it refers to a destroyed view.
     */
    internal lateinit var webView: WebView

    internal var fileChooserLauncher: ActivityResultLauncher<Intent>? = null
    /** Asks for CAMERA/RECORD_AUDIO; its result is WebCallback kind 1. Set by the portal screen. */
    internal var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    internal var downloadCallback: (() -> Unit)? = null
    internal var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Holds the one media request still waiting for a runtime permission answer;
     * onWebPermissionRequest denies any older request before replacing it.
     */
    internal var pendingPermissionRequest: PermissionRequest? = null

    /**
     * Kept so injectDocumentStartScript can remove the previous script before adding one with a
     * fresh token; it stays null when document-start scripts are unsupported.
     */
    internal var documentStartScript: ScriptHandler? = null
    internal var detached = false
    /**
     * Makes clearSessionData run at most once per host.
     */
    internal var dataCleared = false
    internal var navigationLocked = false
    /**
     * Read by recoverFromConnectivity: while this is false, any error is retried when the network
     * returns.
     */
    internal var portalLoaded = false

    /**
     * Seeded from the constructor, then replaced by theme messages, which report dark unless the
     * page root has the light class. It chooses the WebView background at creation and the Custom
     * Tab colors.
     */
    val isDarkTheme = mutableStateOf(darkTheme)
    val loadProgress = mutableIntStateOf(0)
    val pageLoading = mutableStateOf(true)
    val firstLoadDone = mutableStateOf(false)
    val lastError = mutableStateOf<String?>(null)
    val rendererRestarts = mutableIntStateOf(0)

    /**
     * Checked once. Without document-start support no shim script is installed, so pages get
     * neither the polyfills nor window.Capacitor.
     */
    internal val documentStartEnabled = WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)

    /**
     * PortalUrls turns the path into an absolute URL; reloadPage falls back to this when the view
     * has no real page loaded.
     */
    internal var startUrl = PortalUrls.toAbsoluteUrl(PortalUrls.toPortalPath(initialPath))
    internal val connectivityManager: ConnectivityManager? =
        activity.getSystemService(ConnectivityManager::class.java)
    /**
     * The same instance is registered in init and unregistered in detach, so both calls refer to
     * one callback.
     */
    internal val networkCallback = NetworkReadyCallback(this)

    /**
     * setupWebView runs first so webView exists before the network callback can reach this host. A
     * failure to register the callback, such as a SecurityException, is swallowed by runCatching.
     */
    init {
        setupWebView()
        connectivityManager?.runCatching {
            registerDefaultNetworkCallback(networkCallback)
        }
    }

    /**
     * Push is used only when a Firebase app already exists or can be initialized. Because of the
     * short-circuit, initializeApp runs only when none exists; it returns null when no
     * configuration is found, and any exception also counts as unavailable. The token is then sent
     * on the host scope.
     */
    fun registerForPush() {
        val available = runCatching {
            FirebaseApp.getApps(activity).isEmpty().not() || FirebaseApp.initializeApp(activity) != null
        }.getOrDefault(false)
        if (!available) return

        scope.launch {
            sendPushToken(this@HunterWebView)
        }
    }

    fun onPortalLoaded() {
        // Once the portal is up, the push token is registered again when notifications are
        // allowed.
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) registerForPush()
    }

    /**
     * Adds type to obj in place, then passes the whole object to the page's __hunterEmit. That
     * function hands it to listeners of that type, or queues it until one is added. The JSON text
     * is quoted so it arrives as a JS string literal, and the && guard turns the call into a no-op
     * before the script has run. For example, type "push" with {} runs
     * __hunterEmit("{\"type\":\"push\"}").
     */
    fun emitEvent(type: String, obj: JSONObject) {
        if (detached) return
        obj.put("type", type)
        webView.evaluateJavascript(
            "window.__hunterEmit&&window.__hunterEmit(${JSONObject.quote(obj.toString())})",
            null
        )
    }

    fun currentError(): String? = lastError.value

    fun isFirstLoadDone(): Boolean = firstLoadDone.value

    /**
     * Grants only the audio and video resources whose Android permission is held right now, and
     * denies the whole request when none is; other resource kinds are never granted. For example,
     * a request for audio and video with only CAMERA held grants just video capture.
     */
    fun grantMediaPermissions(request: PermissionRequest) {
        val granted = request.resources.filter { r ->
            when {
                r == PermissionRequest.RESOURCE_AUDIO_CAPTURE &&
                        ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED ->true

                r == PermissionRequest.RESOURCE_VIDEO_CAPTURE &&
                        ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED ->true
                else -> false
            }
        }
        if (granted.isEmpty()) request.deny() else
            request.grant(granted.toTypedArray())
    }

    /**
     * Creates and configures the view, then adds the bridge and the document-start script before
     * loading startUrl, so the first page load already has them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    internal fun setupWebView() {
        webView = WebView(activity).apply {
            // The light color needs .toInt() because the hex literal exceeds Int range and is
            // typed Long.
            setBackgroundColor(if (isDarkTheme.value) Color.BLACK else 0xFFF2F2F7.toInt())
            overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
                mediaPlaybackRequiresUserGesture = false
                // Multiple windows are enabled, so window.open calls go to the chrome client
                // instead of replacing this page.
                javaScriptCanOpenWindowsAutomatically = true
                setSupportMultipleWindows(true)
                allowFileAccess = false
                allowContentAccess = true
                loadWithOverviewMode = true
                useWideViewPort = true
                builtInZoomControls = false
                displayZoomControls = false
                textZoom = 100
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                // When offline at creation, cached resources are used even if stale, so a page
                // visited before can still render; reloadPage applies the same choice again.
                cacheMode = if (hasInternetConnection()) {
                    WebSettings.LOAD_DEFAULT
                } else {
                    WebSettings.LOAD_CACHE_ELSE_NETWORK
                }
                // Removes the "; wv" token and the Version/x.y part from the default agent and
                // appends the app marker. For example, "(Linux; Android X; wv) ... Version/4.0
                // Chrome/..." becomes "(Linux; Android X) ... Chrome/... HunterApp/1.0.0".
                userAgentString = userAgentString
                    .replace("; wv", "")
                    .replace(Regex(" Version/[\\d.]+"), "") +
                        " HunterApp/1.0.0"
            }
            // An empty allow list means the X-Requested-With header, which carries the app package
            // name, is sent to no origin; an exception here is ignored.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.REQUESTED_WITH_HEADER_ALLOW_LIST)) {
                runCatching {
                    WebSettingsCompat.setRequestedWithHeaderOriginAllowList(
                        settings, emptySet()
                    )
                }
            }
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            webViewClient = HunterWebViewClient(this@HunterWebView)
            webChromeClient = PortalChromeClient(this@HunterWebView)
            setDownloadListener(WebDownloadListener(this@HunterWebView))
        }
        // This is a static switch, so it disables remote debugging for every WebView in the
        // process.
        WebView.setWebContentsDebuggingEnabled(false)

        val origins = allowedOrigins()
        // With WEB_MESSAGE_LISTENER, HunterNative is offered only to frames whose origin matches
        // allowedOrigins. Messages without string data are dropped, and the rest are moved to the
        // UI thread before dispatch. Otherwise JsBridge is added under the same name.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.addWebMessageListener(webView, "HunterNative", origins) { _, message, _, _, _ ->
                val data = message.data ?: return@addWebMessageListener
                activity.runOnUiThread { handleBridgeMessage(data) }
            }
        } else {
            webView.addJavascriptInterface(JsBridge(this), "HunterNative")
        }

        // Installed before loadUrl so the first document already runs the shim.
        injectDocumentStartScript()
        webView.loadUrl(startUrl)
    }

    /**
     * Only the first call writes the state; later calls return without touching it.
     */
    fun markFirstLoadDone() {
        if (isFirstLoadDone()) return
        firstLoadDone.value = true
    }

    /**
     * Parses one JSON message from the page and dispatches on its k field; unparsable text and
     * unknown kinds are dropped silently. Calls and blobs run on scope, while theme and token are
     * handled inline. For example, {"k":"call","id":3,"m":"getDeviceState"} launches
     * handleBridgeCall with id 3 and empty args, and the page promise waits for __hunterResolve(3,
     * ...).
     */
    fun handleBridgeMessage(raw: String) {
        val msg = runCatching { JSONObject(raw) }.getOrElse { return }
        when (msg.optString("k")) {
            "call" -> {
                // A missing id becomes 0, which matches no page promise because the script numbers
                // calls from 1.
                val id = msg.optInt("id")
                val method = msg.optString("m")
                val args = msg.optJSONObject("a") ?: JSONObject()
                scope.launch { handleBridgeCall(this@HunterWebView, id, method, args) }
            }
            "blob" -> {
                val data = msg.optString("d")
                val mime = msg.optString("t")
                val name = msg.optString("n")
                scope.launch { FileOpener.open(this@HunterWebView, mime, data, name) }
            }
            "theme" -> isDarkTheme.value = msg.optString("v") != "light"
            "token" -> {
                val token = msg.optString("v")
                // The script posts String(v), so a token stored as null arrives as the text
                // "null"; that text and blank values are ignored.
                if (token.isBlank() || token == "null") return
                // An unchanged token is skipped, so repeated page writes of the same value start
                // no sync.
                if (token == sessionStore.sessionToken) return
                scope.launch { syncToken(this@HunterWebView, token) }
            }
        }
    }

    /**
     * Answers true when there is no connectivity manager or the lookup throws, and false when
     * there is no active network or its capabilities are unknown; otherwise it reports the
     * INTERNET capability.
     */
    fun hasInternetConnection(): Boolean {
        return runCatching {
            // This return leaves hasInternetConnection itself, not just the runCatching block.
            val connectivityManager = connectivityManager ?: return true
            val caps = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }.getOrDefault(true)
    }

    /**
     * Opens a link outside the WebView, chosen by scheme. Web links to a few messaging and store
     * hosts try an installed app first; other web links open in a Custom Tab colored like the
     * page. intent: URIs start as browsable intents, with browser_fallback_url as a fallback, and
     * other schemes go to any browsable ACTION_VIEW handler. Any exception ends in a toast.
     */
    fun openExternalUrl(url: Uri) {
        val scheme = url.scheme?.lowercase()
        try {
            when (scheme) {
                "http", "https" -> {
                    val host = url.host.orEmpty()
                    // contains also matches subdomains, such as web.whatsapp.com, and any host
                    // with that text inside it.
                    val mobileAppHost = host == "wa.me" ||
                                host.contains("whatsapp.com") || host == "m.me" ||
                                host.contains("play.google.com")
                    if (mobileAppHost) {
                        try {
                            activity.startActivity(Intent(Intent.ACTION_VIEW, url))
                            return
                        } catch (_: ActivityNotFoundException) {
                            // no app installed: fall through to the custom tab
                        }
                    }
                    // The toolbar and navigation bar follow the page theme, black for dark and
                    // white otherwise.
                    val bg = if (isDarkTheme.value) Color.BLACK else Color.WHITE
                    CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .setShareState(CustomTabsIntent.SHARE_STATE_ON)
                        .setDefaultColorSchemeParams(
                            CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(bg)
                                .setNavigationBarColor(bg)
                                .build()
                        )
                        .setColorScheme(
                            if (isDarkTheme.value) CustomTabsIntent.COLOR_SCHEME_DARK
                            else CustomTabsIntent.COLOR_SCHEME_LIGHT
                        )
                        .build()
                        .launchUrl(activity, url)
                }
                "intent" -> {
                    // parseUri can throw URISyntaxException, which the outer catch turns into the
                    // toast.
                    val intent = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME).apply {
                        // Forcing BROWSABLE and clearing component and selector means the intent
                        // resolves only to activities that accept browsable links, never to a
                        // component named inside the URI.
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        component = null
                        selector = null
                    }
                    try {
                        activity.startActivity(intent)
                    } catch (nf: ActivityNotFoundException) {
                        // Without a fallback extra, the original exception is rethrown to reach
                        // the toast. With one, the fallback goes through this method again, so an
                        // https fallback takes the web path.
                        val fallback = intent.getStringExtra("browser_fallback_url") ?: throw nf
                        openExternalUrl(Uri.parse(fallback))
                    }
                }
                else -> activity.startActivity(
                    Intent(Intent.ACTION_VIEW, url).addCategory(Intent.CATEGORY_BROWSABLE)
                )
            }
        } catch (_: Exception) {
            Toast.makeText(activity, "No app can open this link", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clears the error, reapplies the cache mode for the current connectivity, then reloads the
     * current page. When the URL is null, empty or about:blank, it loads startUrl instead.
     */
    fun reloadPage() {
        lastError.value = null
        webView.settings.cacheMode =
            if (hasInternetConnection()) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK
        if (!webView.url.isNullOrEmpty() && webView.url != "about:blank") webView.reload()
        else webView.loadUrl(startUrl)
    }

    /**
     * Ends the host when its screen leaves: events and bridge answers stop, the network callback
     * is unregistered and the WebView, taken out of its parent, is destroyed.
     */
    fun detach() {
        // Set first, so emitEvent, resolveJsCall, clearSessionData and reconnect handling that run
        // afterwards return early.
        detached = true
        connectivityManager?.runCatching { unregisterNetworkCallback(networkCallback) }
        (webView.parent as? ViewGroup)?.removeView(webView)
        // The view is removed from its parent before destroy, so no layout still holds a destroyed
        // view.
        webView.destroy()
    }

    fun setPageLoading(value: Boolean) {
        pageLoading.value = value
    }

    /**
     * Wipes cookies and all web storage once, then signs out of Firebase on the activity's
     * lifecycle scope rather than the host scope. Repeated calls, and calls after detach, do
     * nothing.
     */
    fun clearSessionData() {
        if (dataCleared || detached) return
        dataCleared = true
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        WebStorage.getInstance().deleteAllData()
        activity.lifecycleScope.launch { FirebaseSignOut.signOut(this@HunterWebView) }
    }

    /**
     * Builds the shim with the current session token inside it and installs it for the allowed
     * origins, replacing any earlier copy. A changed token reaches newly loaded pages only after
     * this runs again. It does nothing without document-start support.
     */
    internal fun injectDocumentStartScript() {
        if (!documentStartEnabled) return
        documentStartScript?.remove()
        // An empty or missing token is written into the script as JS null, which skips seeding;
        // otherwise JSONObject.quote turns it into a valid JS string literal.
        val token = sessionStore.sessionToken
        // The script runs once per document because of window.__hunterShim. It adds missing modern
        // built-ins, seeds localStorage with the native token unless the marker key already holds
        // it, and wraps Storage.setItem so later page writes of the token key are posted back. It
        // also defines __hunterResolve and __hunterEmit, plus window.Capacitor, whose NativeBridge
        // methods become call messages and whose Preferences use localStorage keys prefixed with
        // cap. Blob links that are opened or clicked are posted as data-URL blob messages,
        // __hunterBack sends Escape to an open dialog, and changes to the root class are reported
        // as theme.
        val script = """
(function(){
  if (window.__hunterShim) return; window.__hunterShim = 1;
  // Polyfills for old Android System WebViews that the dashboard bundle assumes (Chrome ≥ 92).
  (function () {
    function def(o, k, f) { if (!o[k]) try { Object.defineProperty(o, k, { value: f, writable: true, configurable: true }); } catch (e) {} }
    function at(n) { n = Math.trunc(n) || 0; if (n < 0) n += this.length; return n < 0 || n >= this.length ? undefined : this[n]; }
    def(Array.prototype, 'at', at); def(String.prototype, 'at', at);
    try { ['Int8Array','Uint8Array','Uint8ClampedArray','Int16Array','Uint16Array','Int32Array','Uint32Array','Float32Array','Float64Array'].forEach(function (t) { if (window[t]) def(window[t].prototype, 'at', at); }); } catch (e) {}
    def(Object, 'hasOwn', function (o, k) { return Object.prototype.hasOwnProperty.call(o, k); });
    def(Array.prototype, 'findLast', function (f, t) { for (var i = this.length - 1; i >= 0; i--) if (f.call(t, this[i], i, this)) return this[i]; });
    def(Array.prototype, 'findLastIndex', function (f, t) { for (var i = this.length - 1; i >= 0; i--) if (f.call(t, this[i], i, this)) return i; return -1; });
    def(String.prototype, 'replaceAll', function (s, r) { if (s instanceof RegExp) return this.replace(s, r); return this.split(s).join(typeof r === 'function' ? r(s) : r); });
    if (!window.structuredClone) window.structuredClone = function (v) { return v === undefined ? v : JSON.parse(JSON.stringify(v)); };
    if (window.crypto && !window.crypto.randomUUID) window.crypto.randomUUID = function () { var b = crypto.getRandomValues(new Uint8Array(16)); b[6] = b[6] & 15 | 64; b[8] = b[8] & 63 | 128; var h = [].map.call(b, function (x) { return (x + 256).toString(16).slice(1); }).join(''); return h.slice(0,8)+'-'+h.slice(8,12)+'-'+h.slice(12,16)+'-'+h.slice(16,20)+'-'+h.slice(20); };
  })();
  var H = window.HunterNative; if (!H || !H.postMessage) return;
  function post(o) { try { H.postMessage(JSON.stringify(o)); } catch (e) {} }
  var K = 'tenant_session_token', M = '__hunter_native_token', T = ${token?.takeIf { it.isNotEmpty() }?.let(JSONObject::quote) ?: "null"};
  var LS; try { LS = window.localStorage; } catch (e) { LS = null; }
  try {
    var rawSet = Storage.prototype.setItem;
    if (LS && T && LS.getItem(M) !== T) { rawSet.call(LS, K, T); rawSet.call(LS, M, T); }
    Storage.prototype.setItem = function (k, v) {
      rawSet.call(this, k, v);
      if (this === LS && k === K) { rawSet.call(LS, M, String(v)); post({ k: 'token', v: String(v) }); }
    };
  } catch (e) {}

  var cbs = {}, seq = 0, L = {}, Q = {};
  window.__hunterResolve = function (id, json) {
    var c = cbs[id]; if (!c) return; delete cbs[id];
    var v = null; try { v = json ? JSON.parse(json) : null; } catch (e) {}
    c(v);
  };
  function call(m, a) { return new Promise(function (r) { var id = ++seq; cbs[id] = r; post({ k: 'call', id: id, m: m, a: a || {} }); }); }
  window.__hunterEmit = function (json) {
    var d; try { d = JSON.parse(json); } catch (e) { return; }
    var ls = L[d.type];
    if (ls && ls.length) ls.slice().forEach(function (f) { try { f(d); } catch (e) {} });
    else (Q[d.type] = Q[d.type] || []).push(d);
  };
  var NB = {
    getDeviceState: function () { return call('getDeviceState'); },
    enableBiometric: function (o) { return call('enableBiometric', o); },
    disableBiometric: function (o) { return call('disableBiometric', o); },
    notifyAuth: function (o) { return call('notifyAuth', o); },
    notifySignOut: function () { return call('notifySignOut'); },
    openNotificationSettings: function () { return call('openNotificationSettings'); },
    requestPushToken: function () { return call('requestPushToken'); },
                printHtml: function (o) { return call('printHtml', o); },
    addListener: function (t, f) {
      (L[t] = L[t] || []).push(f);
      var q = Q[t]; if (q) { delete Q[t]; setTimeout(function () { q.forEach(function (d) { try { f(d); } catch (e) {} }); }, 0); }
      return { remove: function () { var a = L[t] || []; var i = a.indexOf(f); if (i >= 0) a.splice(i, 1); } };
    },
    removeAllListeners: function () { L = {}; }
  };
  var P = {
    get: function (o) { return Promise.resolve({ value: LS ? LS.getItem('cap.' + o.key) : null }); },
    set: function (o) { if (LS) LS.setItem('cap.' + o.key, o.value); return Promise.resolve(); },
    remove: function (o) { if (LS) LS.removeItem('cap.' + o.key); return Promise.resolve(); }
  };
  window.Capacitor = { __hunter: true, platform: 'android', isNativePlatform: function () { return true; },
    getPlatform: function () { return 'android'; }, Plugins: { NativeBridge: NB, Preferences: P } };

  function sendBlob(u, name) {
    fetch(u).then(function (r) { return r.blob(); }).then(function (b) {
      var fr = new FileReader();
      fr.onload = function () { post({ k: 'blob', d: String(fr.result), t: b.type || 'application/octet-stream', n: name || '' }); };
      fr.readAsDataURL(b);
    });
  }
  var rawOpen = window.open;
  window.open = function (u) {
    if (typeof u === 'string' && u.indexOf('blob:') === 0) { sendBlob(u); return { closed: false, close: function () {}, focus: function () {} }; }
    return rawOpen.apply(window, arguments);
  };
  document.addEventListener('click', function (e) {
    var a = e.target && e.target.closest ? e.target.closest('a[href^="blob:"]') : null;
    if (a) { e.preventDefault(); sendBlob(a.href, a.getAttribute('download')); }
  }, true);

  window.__hunterBack = function () {
    var d = document.querySelectorAll('[role=dialog],[aria-modal=true]');
    if (!d.length) return false;
    var ev = { key: 'Escape', code: 'Escape', keyCode: 27, which: 27, bubbles: true, cancelable: true };
    (document.activeElement || document.body).dispatchEvent(new KeyboardEvent('keydown', ev));
    window.dispatchEvent(new KeyboardEvent('keydown', ev));
    return true;
  };

  var last = '';
  function theme() {
    var el = document.documentElement; if (!el) return;
    var m = el.classList.contains('light') ? 'light' : 'dark';
    if (m !== last) { last = m; post({ k: 'theme', v: m }); }
  }
  function boot() {
    var el = document.documentElement; if (!el || el.__hunterBooted) return; el.__hunterBooted = 1;
    el.classList.add('hunter-app');
    var s = document.createElement('style'); s.id = 'hunter-app-css'; s.textContent = ${JSONObject.quote(APP_CSS)};
    (document.head || el).appendChild(s);
    theme();
    new MutationObserver(function () { if (!el.classList.contains('hunter-app')) el.classList.add('hunter-app'); theme(); })
      .observe(el, { attributes: true, attributeFilter: ['class'] });
  }
  if (document.readyState !== 'loading' && document.head) boot();
  else document.addEventListener('DOMContentLoaded', boot);
})();
""".trimIndent()
        // Uses the same origin set as the message listener, so the script runs only on pages that
        // are also offered HunterNative there.
        val origins = allowedOrigins()
        documentStartScript =
            WebViewCompat.addDocumentStartJavaScript(webView, script, origins)
    }

    companion object {
        /**
         * The script adds this as a style element, and it applies only while the root has the
         * hunter-app class. It hides tap highlight, vertical overscroll and scrollbars, blocks
         * selection and callouts on navigation and buttons, and keeps form text at least 16px.
         */
        private const val APP_CSS =
            "html.hunter-app { -webkit-tap-highlight-color: transparent; }\nhtml.hunter-app body { overscroll-behavior-y: none; }\nhtml.hunter-app ::-webkit-scrollbar { width: 0 !important; height: 0 !important; }\nhtml.hunter-app nav, html.hunter-app button, html.hunter-app [role=tab], html.hunter-app [role=button] {\n  -webkit-user-select: none; user-select: none; -webkit-touch-callout: none;\n}\nhtml.hunter-app a, html.hunter-app img { -webkit-touch-callout: none; -webkit-user-drag: none; }\nhtml.hunter-app input, html.hunter-app textarea, html.hunter-app select { font-size: max(16px, 1em); }"

        fun allowedOrigins(): Set<String> {
            val portalOrigin =
                "${PortalUrls.baseUri.scheme}://${PortalUrls.baseUri.host}"
            val host = PortalUrls.baseUri.host.orEmpty().removePrefix("www.")
            return linkedSetOf(portalOrigin, "https://$host", "https://*.$host")
        }

        /**
         * Settles the page promise for id and does nothing after detach. A null result is sent as
         * an empty string, which the page turns into null; for example, id 3 with {"ok":true} runs
         * __hunterResolve(3,"{\"ok\":true}").
         */
        fun resolveJsCall(host: HunterWebView, id: Int, result: JSONObject?) {
            if (host.detached) return
            val json = JSONObject.quote(result?.toString().orEmpty())
            host.webView.evaluateJavascript(
                "window.__hunterResolve&&window.__hunterResolve($id,$json)",
                null
            )
        }

        /**
         * Opens this app's notification settings; when that screen cannot be started, it opens the
         * app details settings instead.
         */
        fun openNotificationSettings(host: HunterWebView) {
            val activity = host.activity
            val settings = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            runCatching { activity.startActivity(settings) }.onFailure {
                activity.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:${activity.packageName}")
                    )
                )
            }
        }

        fun recoverFromConnectivity(host: HunterWebView) {
            if (host.detached) return
            // A returning network reloads after an "offline" error, or after an error while no
            // portal page has finished loading yet. Without an error nothing is reloaded.
            val error = host.currentError() ?: return
            if (error == "offline" || !host.portalLoaded) host.reloadPage()
        }

        /**
         * Maps the page's media request to the Android permissions that are still missing; unknown
         * resource kinds add nothing. For example, a video and audio request with CAMERA already
         * held asks only for RECORD_AUDIO, and the request waits in pendingPermissionRequest.
         */
        fun onWebPermissionRequest(host: HunterWebView, request: PermissionRequest) {
            val missing = request.resources.mapNotNull {
                when (it) {
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                    else -> null
                }
            }.filter {
                // Only permissions not yet granted are asked for, so the permission dialog never
                // repeats one the app already holds.
                ContextCompat.checkSelfPermission(host.activity, it) != PackageManager.PERMISSION_GRANTED
            }
            val launcher = host.permissionLauncher
            // With every permission held, or no launcher to ask, what is held is granted now.
            if (missing.isEmpty() || launcher == null) {
                host.grantMediaPermissions(request)
                return
            }
            // A request still waiting is denied, so each request gets exactly one answer.
            host.pendingPermissionRequest?.deny()
            host.pendingPermissionRequest = request
            launcher.launch(missing.toTypedArray())
        }
    }
}
