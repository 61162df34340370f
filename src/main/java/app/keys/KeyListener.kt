package app.keys

import android.view.KeyEvent

typealias KeyEventWrapper = androidx.compose.ui.input.key.KeyEvent

interface KeyListener {
    fun onKeyEvent(event: KeyEvent): Boolean
    fun onKeyFallback(event: KeyEvent): Boolean
}
