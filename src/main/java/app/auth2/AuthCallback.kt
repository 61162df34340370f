/*
 * Wraps one captured value in a function whose kind selects the behavior: kind 0 stores a string
 * argument into mutable state, kind 2 clears a class descriptor builder's annotations, and kind 1
 * or any other kind formats the indexed descriptor element as its name, a colon and its serial
 * name.
 */
package app.auth2

import androidx.compose.runtime.MutableState
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor

class AuthCallback(val captured: Any?, val kind: Int) : (Any?) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any {
        // If the captured value or argument does not match the kind, the casts throw
        // ClassCastException.
        when (kind) {
            0 -> {
                (captured as MutableState<String>).value = arg as String
                return Unit
            }
            1 -> {
                val index = arg as Int
                val descriptor = captured as SerialDescriptor
                return descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            2 -> {
                (arg as ClassSerialDescriptorBuilder).annotations = emptyList()
                return Unit
            }
            else -> {
                val index = arg as Int
                val descriptor = captured as SerialDescriptor
                return descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
        }
    }
}
