/*
 * Compose modifier node that forwards key events to replaceable callbacks: the pre-key callback
 * sees events first, and an unset callback returns false, leaving the event unconsumed.
 */
package app.keys

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyInputModifierNode

class KeyEventForwarder : Modifier.Node(), KeyInputModifierNode {
    var keyCallback: ((KeyEvent) -> Boolean)? = null
    var preKeyCallback: ((KeyEvent) -> Boolean)? = null

    override fun onKeyEvent(event: KeyEvent): Boolean {
        return keyCallback?.invoke(event) ?: false
    }

    override fun onPreKeyEvent(event: KeyEvent): Boolean {
        return preKeyCallback?.invoke(event) ?: false
    }
}
