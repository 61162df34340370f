/*
 * Runs one of four unrelated jobs chosen by kind, and reads first and second as different types in
 * each: an object serial descriptor, back navigation through a web view, launching onboarding
 * completion, or an index of alternative JSON names. The casts happen only inside invoke, so a
 * wrong pair of arguments fails with ClassCastException when the action runs, not when it is
 * built. The opt-in at the top is needed because buildSerialDescriptor is an internal
 * serialization API and decodeEnumsCaseInsensitive is experimental.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.auth

import androidx.activity.ComponentActivity
import app.auth2.AuthCallback
import app.hunter.web.BackNavigationCallback
import app.hunter.web.HunterWebView
import app.network.AuthRepository
import app.onboarding.NavigateBackAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames

internal class DeferredAction(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : kotlin.jvm.functions.Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            // For kind 2, first is the serial name, the descriptor has no type parameters, and
            // AuthCallback(second, 2) fills in its elements on the builder.
            2 -> buildSerialDescriptor(
                first as String,
                StructureKind.OBJECT,
                *emptyArray<SerialDescriptor>(),
                builder = { AuthCallback(second, 2)(this) },
            )
            1 -> {
                val fallback = NavigateBackAction(second as ComponentActivity, 2)
                val webView = first as HunterWebView
                // When the web view reports an error, the fallback runs at once. Otherwise the
                // page's __hunterBack hook is asked first; if the hook is absent the expression
                // yields false. BackNavigationCallback receives that result together with the
                // fallback.
                if (webView.currentError() != null) {
                    fallback.invoke()
                } else {
                    webView.webView.evaluateJavascript(
                        "window.__hunterBack?window.__hunterBack():false",
                        BackNavigationCallback(webView, fallback),
                    )
                }
                // Returns Unit at once, while the JavaScript result arrives later through the
                // callback.
                Unit
            }
            0 -> {
                val markDone = OnboardingDoneLambda(
                    session = second as AuthRepository,
                )
                (first as CoroutineScope).launch { markDone() }
                // Returns at once; the edit runs later on the given scope.
                Unit
            }
            else -> {
                // Index of alternative element names, lowercased when enums are decoded case-insensitively.
                val options = second as Json
                val descriptor = first as SerialDescriptor
                val keys = mutableMapOf<String, Int>()
                // Lowercasing applies only when the Json option is on and the descriptor is an
                // enum; properties always keep their exact names.
                val caseInsensitive = options.configuration.decodeEnumsCaseInsensitive && descriptor.kind == SerialKind.ENUM
                // Example, case-insensitive: element 0 "Active" with @JsonNames("live") yields
                // {"live": 0, "active": 0}. A later element "LIVE" also lowercases to "live" and
                // throws.
                for (index in 0 until descriptor.elementsCount) {
                    descriptor.getElementAnnotations(index)
                        .filterIsInstance<JsonNames>()
                        .singleOrNull()
                        ?.names
                        ?.forEach { name -> putOrThrow(keys, descriptor, if (caseInsensitive) name.lowercase() else name, index) }
                    if (caseInsensitive) {
                        // If an element's own @JsonNames lists its name in any letter case, this
                        // step collides with it and throws, even though both entries point to the
                        // same index.
                        putOrThrow(keys, descriptor, descriptor.getElementName(index).lowercase(), index)
                    }
                }
                // An index with no entries is swapped for emptyMap().
                keys.ifEmpty { emptyMap() }
            }
        }
    }
}

/** Registers one JSON name of an element; a name already taken by another element is an error. */
private fun putOrThrow(keys: MutableMap<String, Int>, descriptor: SerialDescriptor, name: String, index: Int) {
    // Chooses the wording for the error message only; the check below is the same for enums and
    // properties.
    val entity = if (descriptor.kind == SerialKind.ENUM) "enum value" else "property"
    // Any repeat throws, whether the earlier entry came from another element or from the same one.
    if (name in keys) {
        throw SerializationException(
            "The suggested name '$name' for $entity ${descriptor.getElementName(index)} is already one of the names " +
                "for $entity ${descriptor.getElementName(keys.getValue(name))} in $descriptor",
        )
    }
    keys[name] = index
}
