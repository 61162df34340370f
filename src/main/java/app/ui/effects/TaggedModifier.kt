/*
 * Fades content in and lifts it into place once, staggered by key. A saveable flag keyed by tag
 * records that the reveal has played. A DelayedFlagSetter animates the value and sets the flag,
 * and LayerEffect kind 0 turns the value into alpha and a downward offset that shrinks to nothing.
 */
package app.ui.effects

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import app.auth.RevealState

// Reveals the content once per tag; the revealed flag survives recreation.
internal class TaggedModifier(
    private val tag: String,
    private val key: Int
) : (Modifier) -> Modifier {
    override fun invoke(modifier: Modifier): Modifier = modifier.composed {
        val revealed: MutableState<Boolean> = rememberSaveable(tag, init = remember { RevealState(5) })
        // This starts at 1 once the content has been revealed, so restored content shows without
        // playing the reveal again.
        val anim = remember { Animatable(if (revealed.value) 1f else 0f) }
        val reveal = remember(revealed, anim, key) {
            DelayedFlagSetter(anim, key, revealed)
        }
        LaunchedEffect(tag, reveal, block = reveal)
        this.graphicsLayer(remember(anim) {
            LayerEffect(anim, 0)
        })
    }
}
