package app.auth2

import androidx.compose.runtime.MutableState

/**
 * Kind 0 writes a String into the state, and kind 2 empties the list. Kinds 1 and 3+ format "name:
 * value" for an index.
 */
class AuthCallback(val captured: Any?, val kind: Int) : (Any?) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                (captured as MutableState<String>).value = p1 as String
                return Unit
            }
            1 -> {
                val index = p1 as Int
                val descriptor = captured as u4.e_2
                // The index must be valid for both f and g. Otherwise the lookup throws.
                return descriptor.f[index] + ": " + descriptor.g[index].b()
            }
            2 -> {
                (p1 as u4.a_2).b = emptyList()
                return Unit
            }
            else -> {
                val index = p1 as Int
                val descriptor = captured as w4.O_2
                return descriptor.e[index] + ": " + descriptor.i(index).b()
            }
        }
    }
}
