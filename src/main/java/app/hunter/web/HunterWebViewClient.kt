/*
 * Routes and watches the main portal WebView's pages for a HunterWebView host. Navigation requests
 * are split between the WebView and host.openExternalUrl based on scheme, portal match and domain
 * lists. History updates record the last portal URL and react to bare and login/signup paths. The
 * start, commit, finish and error callbacks drive the host's loading flag, first-load marker and
 * lastError. A dead renderer is swapped for a new view via setupWebView. When document-start
 * injection is off, each portal page start injects a JavaScript shim that adds polyfills, bridges
 * calls through HunterNative and seeds the session token.
 */
package app.hunter.web

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/** WebViewClient for the main portal view. Owns navigation routing (portal vs external),
 *  error surfacing, and session teardown on login/signup navigation. */
internal class HunterWebViewClient(
    private val host: HunterWebView,
) : WebViewClient() {

    /**
     * Non-portal URLs fall through untouched, so startUrl only ever receives portal addresses from
     * this method.
     */
    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        if (url == null) return
        val uri = Uri.parse(url)
        if (PortalUrls.isPortalUri(uri)) {
            // Track the last visited portal URL.
            host.startUrl = url
            // Trailing slashes are trimmed before matching. So "/login/" compares as "/login", and
            // a root path "/" becomes "", which triggers the redirect below.
            val path = uri.path?.trimEnd('/').orEmpty()
            when (path) {
                // Bare portal entry: send them home.
                "" -> {
                    // Returning here skips the login/signup check for the bare entry, since its
                    // path already matched the "" case.
                    view.loadUrl(PortalUrls.toAbsoluteUrl("/portal"))
                    return
                }
                // Login/signup: drop session-scoped state.
                "/login", "/signup" -> host.clearSessionData()
            }
            return
        }
        return
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        // The scheme is lowercased, so "HTTPS" counts as https. A URL without a scheme gives null,
        // fails both http checks and lands in the else branch below, where it is opened
        // externally.
        val scheme = request.url.scheme?.lowercase()
        // Everything that is neither http nor https is handed to the system,
        // except inline schemes that must load inside the WebView.
        if (scheme != "http" && scheme != "https") {
            // Returning false lets the WebView load the inline schemes itself. Any other scheme,
            // such as tel: or mailto:, is passed to openExternalUrl, and true stops the WebView
            // from loading it.
            return when (scheme) {
                "blob", "data", "about", "javascript" -> false
                else -> {
                    host.openExternalUrl(request.url)
                    true
                }
            }
        }

        // Portal URLs are checked before any domain rule, so they always load in the WebView even
        // if their host is on no list.
        if (PortalUrls.isPortalUri(request.url)) return false
        // The host is lowercased so the messenger and payment-domain comparisons are
        // case-insensitive on the URL side, e.g. "WA.ME" matches "wa.me".
        val urlHost = request.url.host?.lowercase()
        // Messenger links always leave the app; listed domains stay in the WebView.
        val isMessenger =
            urlHost == "wa.me" || urlHost?.startsWith("api.whatsapp") == true ||
                urlHost == "m.me"
        // A domain matches its exact host or any subdomain: "pay.example" covers "a.pay.example"
        // but not "xpay.example". A null host gives false, so the link opens externally.
        val staysInApp =
            !isMessenger &&
                PortalUrls.paymentDomains.any { urlHost == it || urlHost?.endsWith(".$it") == true }
        // Any http(s) link that is neither a portal URL nor on a payment domain leaves the app;
        // returning true cancels the in-WebView load.
        if (!staysInApp) {
            host.openExternalUrl(request.url)
            return true
        }
        // False lets the WebView load the payment page in place.
        return false

    }

    override fun onPageStarted(
        view: WebView,
        url: String?,
        favicon: Bitmap?,
    ) {
        // Set on every page start. It is cleared in onPageFinished and in the main-frame error
        // callbacks.
        host.setPageLoading(true)
        // Without document-start injection, inject the page shim as each portal page starts.
        if (!host.documentStartEnabled &&
            PortalUrls.isPortalUri(url?.let { Uri.parse(it) })
        ) {
            // The token is read at every page start, so a token stored since the last page is used
            // for the next one. JSONObject.quote turns it into an escaped JavaScript string
            // literal. A null or empty token becomes the bare literal null, so the shim skips
            // seeding.
            val token = host.sessionStore.sessionToken
            // Session token seeded into localStorage by the shim.
            val seedToken =
                if (!token.isNullOrEmpty()) JSONObject.quote(token) else "null"
            // window.__hunterShim makes repeat injection into the same document a no-op. Without
            // HunterNative.postMessage, only the polyfills run. Outgoing messages are JSON with a
            // kind field k: 'token' when the page writes tenant_session_token, 'call' with an id
            // that native answers through __hunterResolve, 'blob' carrying a data URL for blob:
            // opens and links, and 'theme' on light/dark class changes. Seeding writes only when
            // the marker key differs from the native token. Events sent through __hunterEmit are
            // queued per type until addListener attaches a listener, then replayed asynchronously.
            view.evaluateJavascript(
                """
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
  var K = 'tenant_session_token', M = '__hunter_native_token', T = $seedToken;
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
    var s = document.createElement('style'); s.id = 'hunter-app-css'; s.textContent = ${
                    JSONObject.quote(
                        """
html.hunter-app { -webkit-tap-highlight-color: transparent; }
html.hunter-app body { overscroll-behavior-y: none; }
html.hunter-app ::-webkit-scrollbar { width: 0 !important; height: 0 !important; }
html.hunter-app nav, html.hunter-app button, html.hunter-app [role=tab], html.hunter-app [role=button] {
  -webkit-user-select: none; user-select: none; -webkit-touch-callout: none;
}
html.hunter-app a, html.hunter-app img { -webkit-touch-callout: none; -webkit-user-drag: none; }
html.hunter-app input, html.hunter-app textarea, html.hunter-app select { font-size: max(16px, 1em); }""".trimIndent(),
                    )
                };
    (document.head || el).appendChild(s);
    theme();
    new MutationObserver(function () { if (!el.classList.contains('hunter-app')) el.classList.add('hunter-app'); theme(); })
      .observe(el, { attributes: true, attributeFilter: ['class'] });
  }
  if (document.readyState !== 'loading' && document.head) boot();
  else document.addEventListener('DOMContentLoaded', boot);
})();
""".trimIndent(),
                null,
            )
        }
    }

    /**
     * This fires when the new page first becomes visible, earlier than onPageFinished, so the
     * first-load marker can be set sooner. It is skipped while currentError() is non-null.
     */
    override fun onPageCommitVisible(view: WebView, url: String?) {
        if (host.currentError() == null) host.markFirstLoadDone()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        // The loading flag is cleared on every finish, including after a main-frame error.
        host.setPageLoading(false)
        if (host.currentError() == null) {
            host.markFirstLoadDone()
            // Only a clean load with connectivity resets the cache mode to LOAD_DEFAULT, replacing
            // whatever mode the settings held before.
            if (host.hasInternetConnection()) {
                view.settings.cacheMode = WebSettings.LOAD_DEFAULT
            }
        }
        // The first finished portal page is reported once.
        if (!host.portalLoaded &&
            PortalUrls.isPortalUri(url?.let { Uri.parse(it) })
        ) {
            // The flag is set before the callback, so any later finish, even a reload, skips this
            // block.
            host.portalLoaded = true
            host.onPortalLoaded()
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        // Failed subresources such as images or scripts are ignored. Only a failing main document
        // sets lastError and ends the loading state.
        if (request.isForMainFrame) {
            host.lastError.value =
                when {
                    // Connectivity is checked at failure time. With no connection the value is
                    // "offline" whatever the error. Otherwise it is the WebView's description, or
                    // "error" if there is none.
                    !host.hasInternetConnection() -> "offline"
                    else -> error.description?.toString() ?: "error"
                }
            host.setPageLoading(false)
            host.markFirstLoadDone()
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse,
    ) {
        // Only 5xx main-frame responses from portal URLs count. A 404, or a 503 from a payment
        // host, leaves lastError alone and shows the server's own page.
        if (request.isForMainFrame &&
            errorResponse.statusCode >= 500 &&
            PortalUrls.isPortalUri(request.url)
        ) {
            // Example: a 502 from the portal sets lastError to "HTTP 502".
            val label = "HTTP ${errorResponse.statusCode}"
            host.lastError.value = label
            host.setPageLoading(false)
            host.markFirstLoadDone()
        }
    }

    override fun onRenderProcessGone(
        view: WebView,
        detail: RenderProcessGoneDetail?,
    ): Boolean {
        // didCrash() is false when the system killed the renderer to reclaim memory, and true for
        // an actual crash. The detail may be null, which logs "crash=null".
        Log.w("HunterWeb", "renderer gone (crash=${detail?.didCrash()})")
        // Returning true keeps the app process alive; a detached host gets no replacement view.
        if (host.detached) return true
        // Tear down the crashed WebView and replace it with a fresh one so the
        // user doesn't touch a dead surface.
        (view.parent as? ViewGroup)?.removeView(view)
        // The view is removed from its parent before destroy, so the layout never holds a
        // destroyed WebView.
        view.destroy()
        // This is cleared before setupWebView, so the new view's setup does not start from the old
        // view's document-start script.
        host.documentStartScript = null
        host.setupWebView()
        // This counts each replacement made here; detached hosts return early above and are not
        // counted.
        host.rendererRestarts.intValue++
        return true // tells the system we handled this renderer loss
    }
}
