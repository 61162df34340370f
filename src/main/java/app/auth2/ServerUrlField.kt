package app.auth2

import L.g0_2
import O.S0_2
import O.a0_2

/**
 * AnimatedVisibility content that shows the "Server URL" text field with a Rounded.Public icon.
 */
class ServerUrlField(
    private val urlState: a0_2<String>,
    private val textFieldColors: g0_2,
) : (r.u_2, O.p_2, Int) -> Unit {
    override fun invoke(
        scope: r.u_2,
        composer: O.p_2,
        changed: Int,
    ) {
        // The value is read on every call, so each recomposition passes the field's current text.
        val value = urlState.value
        composer.T(-571821005)
        val stateChanged = composer.f(urlState)
        var onValueChange = composer.J()
        // The change callback is rebuilt only when urlState differs from the recorded one or the
        // stored slot equals O.l_2.a; otherwise the stored instance is reused.
        if (stateChanged || onValueChange == O.l_2.a) {
            onValueChange = StateCallback(urlState, 0)
            composer.d0(onValueChange)
        }
        composer.p(false)
        // The icon is built once and cached in its holder field.
        var icon = Y3.a_2.d_3
        // A null holder means the vector is built here and stored before use, so every call after
        // that skips the path steps.
        if (icon == null) {
            val builder = n0.e_2("Rounded.Public", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fill = h0.Q_2(h0.s_2.b)
            val path = S0_2(1)
            path.h(12.0f, 2.0f)
            path.b(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
            path.j(4.48f, 10.0f, 10.0f, 10.0f)
            path.j(10.0f, -4.48f, 10.0f, -10.0f)
            path.i(17.52f, 2.0f, 12.0f, 2.0f)
            path.a()
            path.h(11.0f, 19.93f)
            path.c(-3.95f, -0.49f, -7.0f, -3.85f, -7.0f, -7.93f)
            path.c(0.0f, -0.62f, 0.08f, -1.21f, 0.21f, -1.79f)
            path.f(9.0f, 15.0f)
            path.l(1.0f)
            path.c(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
            path.l(1.93f)
            path.a()
            path.h(17.9f, 17.39f)
            path.c(-0.26f, -0.81f, -1.0f, -1.39f, -1.9f, -1.39f)
            path.e(-1.0f)
            path.l(-3.0f)
            path.c(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
            path.f(8.0f, 12.0f)
            path.l(-2.0f)
            path.e(2.0f)
            path.c(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
            path.f(11.0f, 7.0f)
            path.e(2.0f)
            path.c(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            path.l(-0.41f)
            path.c(2.93f, 1.19f, 5.0f, 4.06f, 5.0f, 7.41f)
            path.c(0.0f, 2.08f, -0.8f, 3.97f, -2.1f, 5.39f)
            path.a()
            n0.e_2.a(builder, path.a, fill)
            icon = builder.b()
            Y3.a_2.d_3 = icon
        }
        val keyboardOptions = D.a0_2(5, 0, 123)
        // The callback is kept untyped, so it is cast back to (String) -> Unit here.
        AuthTextField(
            value,
            onValueChange as (String) -> Unit,
            "Server URL",
            icon,
            textFieldColors,
            keyboardOptions,
            null,
            composer,
            196992,
            64,
        )
    }
}
