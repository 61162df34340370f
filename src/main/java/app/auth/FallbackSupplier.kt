/*
 * Builds a new value for each call, selected by an integer kind. Kinds 0–2, 5, 7–14 give new
 * Compose states, starting at false, an empty string or AuthStep.SignIn. Kinds 3 and 16–19 give
 * serializers and JSON descriptors, kind 15 a colour set, kind 6 a count and kind 4 a float.
 * Because every state comes from a separate mutableStateOf call, two results of the same kind
 * never share a value.
 */
package app.auth

import androidx.compose.runtime.mutableStateOf
import app.auth2.AuthStep
import app.onboarding.features
import app.theme.AppColors
import app.theme.HunterPalette
import androidx.compose.ui.graphics.Color
import rest.hunter.merchant.ui.TabsRoute
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Each kind maps to one fixed value; any kind not listed falls through to JsonArray's descriptor instead of
 * failing.
 */
internal class FallbackSupplier(
    private val kind: Int,
) : kotlin.jvm.functions.Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            // Kinds 0, 1, 2, 5, 13 and 14 all produce independent Boolean states that start false.
            2 -> mutableStateOf(false)
            1 -> mutableStateOf(false)
            0 -> mutableStateOf(false)
            19 -> JsonObject.serializer().descriptor
            // Kind 18 creates a new STRING primitive descriptor under this serial name on every
            // call, instead of reading one from a serializer.
            18 -> PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonLiteral", PrimitiveKind.STRING)
            17 -> JsonNull.serializer().descriptor
            16 -> JsonPrimitive.serializer().descriptor
            // The ten colours are positional: the first four and the last two come from
            // HunterPalette, and the middle four are fixed Compose colours.
            15 -> AppColors(
                HunterPalette.Accent,
                HunterPalette.AccentVariant,
                HunterPalette.Highlight,
                HunterPalette.Surface,
                Color.White,
                Color.LightGray,
                Color.Gray,
                Color.LightGray,
                HunterPalette.Success,
                HunterPalette.Danger,
            )
            14 -> mutableStateOf(false)
            13 -> mutableStateOf(false)
            // Kinds 8–12 each give a separate String state that starts empty.
            12 -> mutableStateOf("")
            11 -> mutableStateOf("")
            10 -> mutableStateOf("")
            9 -> mutableStateOf("")
            8 -> mutableStateOf("")
            7 -> mutableStateOf(AuthStep.SignIn)
            // features.size is read at call time, so the count follows the list's size at that
            // moment.
            6 -> features.size
            5 -> mutableStateOf(false)
            // Kind 4 returns a Float, not an Int, so callers must treat it as one.
            4 -> 0f
            3 -> TabsRoute.serializer()
            else -> JsonArray.serializer().descriptor
        }
    }
}
