package app.auth

import androidx.compose.runtime.mutableStateOf
import app.auth2.AuthMode
import app.onboarding.features
import app.theme.HunterColors
import app.theme.HunterPalette
import h0.s_2
import rest.hunter.merchant.ui.TabsRoute
import w4.L_2
import x4.r_2

/**
 * Each kind maps to one fixed value; any kind not listed falls through to x4.e_2.b instead of
 * failing.
 */
internal class FallbackSupplier(
    private val kind: Int,
) : kotlin.jvm.functions.Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            // Every call builds a new state holder, so a caller must remember the result to keep
            // the same state across recompositions.
            2 -> mutableStateOf(false)
            1 -> mutableStateOf(false)
            0 -> mutableStateOf(false)
            19 -> r_2.b
            18 -> x4.n_2.b
            17 -> x4.p_2.b
            16 -> x4.s_2.b
            15 -> HunterColors(
                HunterPalette.Accent,
                HunterPalette.AccentVariant,
                HunterPalette.Highlight,
                HunterPalette.Surface,
                s_2.e,
                s_2.d,
                s_2.c,
                s_2.d,
                HunterPalette.Success,
                HunterPalette.Danger,
            )
            14 -> mutableStateOf(false)
            13 -> mutableStateOf(false)
            12 -> mutableStateOf("")
            11 -> mutableStateOf("")
            10 -> mutableStateOf("")
            9 -> mutableStateOf("")
            8 -> mutableStateOf("")
            7 -> mutableStateOf(AuthMode.SignIn)
            // Yields the page count as a plain Int rather than a state.
            6 -> features.size
            5 -> mutableStateOf(false)
            4 -> 0f
            // The annotation array passed to K3.k_2.T is always empty, and the name string must
            // match TabsRoute's qualified name.
            3 -> {
                val route = TabsRoute
                val annotations = arrayOf<Annotation>()
                val serializer = L_2(route, "rest.hunter.merchant.ui.TabsRoute")
                K3.k_2.T(annotations)
                serializer
            }
            else -> x4.e_2.b
        }
    }
}
