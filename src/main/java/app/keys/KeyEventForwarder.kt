package app.keys

import android.view.KeyEvent
import app.ui.BaseNode

/**
 * With no callback set, each handler returns false and so reports the event unhandled.
 */
class KeyEventForwarder : BaseNode(), KeyListener {
    var keyCallback: ((KeyEventWrapper) -> Boolean)? = null
    var fallbackCallback: ((KeyEventWrapper) -> Boolean)? = null

    override fun onKeyEvent(event: KeyEvent): Boolean {
        return keyCallback?.invoke(KeyEventWrapper(event)) ?: false
    }

    override fun onKeyFallback(event: KeyEvent): Boolean {
        return fallbackCallback?.invoke(KeyEventWrapper(event)) ?: false
    }
}
