package app.onboarding

import L.l0_2
import L.m0_2
import O.S0_2
import O.T0_2
import app.theme.Palette
import h0.Q_2
import y.I
import y.K_2

/**
 * Composable content lambdas.
 *
 * kind 0 — sales card: trend icon, "Sales today", the total and an animated bar chart
 * kind 1 — OutlinedButton content: icon and "Continue with phone"
 * other — AnimatedVisibility content: gradient bar filled to the state's fraction
 */
class DashboardContentLambda(
    /** Captured value: the bar animation for kind 0, the button icon for kind 1, the fill state otherwise. */
    @JvmField val source: Any?,
    @JvmField val kind: Int,
) : W3.f_2 {
    /**
     * Scope, composer and changed are cast per kind. A kind paired with the wrong scope type
     * throws ClassCastException.
     */
    override fun b(scope: Any?, composerValue: Any?, changed: Any?): Any {
        val unit = J3.A_2.a
        val modifier = a0.l_2.a
        when (kind) {
            0 -> {
                scope as androidx.compose.foundation.layout.a_2
                val composer = composerValue as O.p_2
                val changedFlags = (changed as Number).toInt()
                // When the masked changed bits equal 16 and composer.A() is true, the whole body
                // is skipped through composer.O() and no nodes are emitted.
                if ((changedFlags and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    val rowModifier = androidx.compose.foundation.layout.b_2.e(modifier, 14f)
                    val centerVertically = a0.b_2.p
                    val start = y.j_2.a
                    // outer row node: measure policy, locals, key hash, modifier
                    val rowPolicy = I.a(start, centerVertically, composer, 48)
                    val rowKey = composer.P_3
                    val rowLocals = composer.m()
                    val rowMaterialized = a0.a_2.d(composer, rowModifier)
                    val nodeFactory = z0.i.b
                    // Each X() opens a node that a later p(true) closes. The label row closes
                    // after the caption, the column after the total, and the outer row last.
                    // Reordering these calls breaks the nesting.
                    composer.X()
                    // O_3 chooses between creating the node with nodeFactory and reusing the
                    // existing one through g0().
                    if (composer.O_3) {
                        composer.l(nodeFactory)
                    } else {
                        composer.g0()
                    }
                    val setPolicy = z0.i.e
                    O.d_2.R(composer, setPolicy, rowPolicy)
                    val setLocals = z0.i.d
                    O.d_2.R(composer, setLocals, rowLocals)
                    val setKeyHash = z0.i.f
                    // The key hash is written only while inserting or when J() differs from
                    // rowKey, so unchanged recompositions skip it.
                    if (composer.O_3 || composer.J() != rowKey) {
                        l.A_2.j(rowKey, composer, rowKey, setKeyHash)
                    }
                    val setModifier = z0.i.c
                    O.d_2.R(composer, setModifier, rowMaterialized)

                    // column holding the label row and the total
                    val columnPolicy = y.r_2.a(y.j_2.c, a0.b_2.q, composer, 0)
                    val columnKey = composer.P_3
                    val columnLocals = composer.m()
                    val columnMaterialized = a0.a_2.d(composer, modifier)
                    composer.X()
                    if (composer.O_3) {
                        composer.l(nodeFactory)
                    } else {
                        composer.g0()
                    }
                    O.d_2.R(composer, setPolicy, columnPolicy)
                    O.d_2.R(composer, setLocals, columnLocals)
                    if (composer.O_3 || composer.J() != columnKey) {
                        l.A_2.j(columnKey, composer, columnKey, setKeyHash)
                    }
                    O.d_2.R(composer, setModifier, columnMaterialized)

                    // label row: icon and caption
                    val labelPolicy = I.a(start, a0.b_2.o, composer, 48)
                    val labelKey = composer.P_3
                    val labelLocals = composer.m()
                    val labelMaterialized = a0.a_2.d(composer, modifier)
                    composer.X()
                    if (composer.O_3) {
                        composer.l(nodeFactory)
                    } else {
                        composer.g0()
                    }
                    O.d_2.R(composer, setPolicy, labelPolicy)
                    O.d_2.R(composer, setLocals, labelLocals)
                    if (composer.O_3 || composer.J() != labelKey) {
                        l.A_2.j(labelKey, composer, labelKey, setKeyHash)
                    }
                    O.d_2.R(composer, setModifier, labelMaterialized)

                    // build the icon once and cache it
                    var trendingUp = E4.b_2.c
                    // The icon is built on first use and stored in E4.b_2.c. Later compositions
                    // reuse it instead of rebuilding the path.
                    if (trendingUp == null) {
                        val builder = n0.e_2("Rounded.TrendingUp", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fill = Q_2(h0.s_2.b)
                        val path = S0_2(1)
                        path.h(16.85f, 6.85f)
                        path.g(1.44f, 1.44f)
                        path.g(-4.88f, 4.88f)
                        path.g(-3.29f, -3.29f)
                        path.c(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0.0f)
                        path.g(-6.0f, 6.01f)
                        path.c(-0.39f, 0.39f, -0.39f, 1.02f, 0.0f, 1.41f)
                        path.c(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0.0f)
                        path.f(9.41f, 12.0f)
                        path.g(3.29f, 3.29f)
                        path.c(0.39f, 0.39f, 1.02f, 0.39f, 1.41f, 0.0f)
                        path.g(5.59f, -5.58f)
                        path.g(1.44f, 1.44f)
                        path.c(0.31f, 0.31f, 0.85f, 0.09f, 0.85f, -0.35f)
                        path.k(6.5f)
                        path.c(0.01f, -0.28f, -0.21f, -0.5f, -0.49f, -0.5f)
                        path.e(-4.29f)
                        path.c(-0.45f, 0.0f, -0.67f, 0.54f, -0.36f, 0.85f)
                        path.a()
                        n0.e_2.a(builder, path.a, fill)
                        trendingUp = builder.b()
                        E4.b_2.c = trendingUp
                    }
                    val tint = Palette.accent
                    L.y_2.a(trendingUp, null, androidx.compose.foundation.layout.c_2.f(modifier, 16f), tint, composer, 3504, 0)
                    y.c_2.a(composer, androidx.compose.foundation.layout.c_2.i(modifier, 6f))
                    val textColor = h0.s_2.e
                    L.k0_2.b(
                        "Sales today", null, h0.s_2.b(0.6f, textColor), a.a_2.Q(12), null, null, null, 0L, null, null,
                        0L, 0, false, 0, 0, null, null, composer, 3462, 0, 131058,
                    )
                    // Closes the label row. The next p(true), after the total, closes the column.
                    composer.p(true)
                    L.k0_2.b(
                        "\u09f348,250", null, textColor, a.a_2.Q(20), null, N0.k_2.f, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, null, composer, 200070, 0, 131026,
                    )
                    composer.p(true)
                    y.c_2.a(composer, K_2.a())

                    // bar chart row
                    val barsPolicy = I.a(y.j_2.g(5f), centerVertically, composer, 54)
                    val barsKey = composer.P_3
                    val barsLocals = composer.m()
                    val barsMaterialized = a0.a_2.d(composer, modifier)
                    composer.X()
                    if (composer.O_3) {
                        composer.l(nodeFactory)
                    } else {
                        composer.g0()
                    }
                    O.d_2.R(composer, setPolicy, barsPolicy)
                    O.d_2.R(composer, setLocals, barsLocals)
                    if (composer.O_3 || composer.J() != barsKey) {
                        l.A_2.j(barsKey, composer, barsKey, setKeyHash)
                    }
                    O.d_2.R(composer, setModifier, barsMaterialized)
                    // This group wraps the bar loop and is closed by p(false), before the bar row
                    // and the outer row are closed by p(true).
                    composer.T(-213904925)
                    // Seven fixed fractions. At animation value 1 the 1.0 bar reaches 36 and the
                    // 0.7 bar 25.2. At value 0 every product is 0.
                    K3.m_2.r0(arrayOf(0.35f, 0.55f, 0.45f, 0.7f, 0.6f, 0.9f, 1.0f)).forEachIndexed { _, fraction ->
                        val heightFraction = (fraction as Number).toFloat()
                        // bar height grows with the animation, never below 2
                        val barModifier = E4.b_2.m(
                            androidx.compose.foundation.layout.c_2.c(
                                androidx.compose.foundation.layout.c_2.i(modifier, 8f),
                                c3.b_2.r(((source as s.c_2).c() as Number).toFloat() * (36 * heightFraction), 2.0f),
                            ),
                            C.e_2.a(3f),
                        )
                        val barColors = arrayOf(h0.s_2(Palette.secondary), h0.s_2(h0.s_2.b(0.6f, Palette.primary)))
                        y.n_2.a(
                            androidx.compose.foundation.a_2.a(barModifier, androidx.credentials.playservices.a_2.g(K3.m_2.r0(barColors))),
                            composer,
                            0,
                        )
                    }
                    composer.p(false)
                    composer.p(true)
                    composer.p(true)
                }
                return unit
            }
            1 -> {
                scope as K_2
                val composer = composerValue as O.p_2
                val changedFlags = (changed as Number).toInt()
                if ((changedFlags and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    val iconModifier = androidx.compose.foundation.layout.c_2.f(modifier, 20f)
                    // source must be an n0.f_2 here. This branch emits no node of its own, so it
                    // has no closing p(true).
                    L.y_2.a(source as n0.f_2, null, iconModifier, 0L, composer, 432, 8)
                    y.c_2.a(composer, androidx.compose.foundation.layout.c_2.i(modifier, 12f))
                    L.k0_2.b(
                        "Continue with phone", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, (composer.k(m0_2.a) as l0_2).h, composer, 0, 0, 65534,
                    )
                }
                return unit
            }
            else -> {
                scope as r.u_2
                val composer = composerValue as O.p_2
                (changed as Number).toInt()
                val boxModifier = androidx.compose.foundation.layout.c_2.c(androidx.compose.foundation.layout.c_2.b(modifier, 1.0f), 2.5f)
                // track box node
                val boxPolicy = y.n_2.e(a0.b_2.a, false)
                val boxKey = composer.P_3
                val boxLocals = composer.m()
                val boxMaterialized = a0.a_2.d(composer, boxModifier)
                val nodeFactory = z0.i.b
                composer.X()
                if (composer.O_3) {
                    composer.l(nodeFactory)
                } else {
                    composer.g0()
                }
                O.d_2.R(composer, z0.i.e, boxPolicy)
                O.d_2.R(composer, z0.i.d, boxLocals)
                val setKeyHash = z0.i.f
                if (composer.O_3 || composer.J() != boxKey) {
                    l.A_2.j(boxKey, composer, boxKey, setKeyHash)
                }
                O.d_2.R(composer, z0.i.c, boxMaterialized)
                // fill fraction follows the state, kept between 8% and 100%
                val fillModifier = androidx.compose.foundation.layout.c_2.b(
                    androidx.compose.foundation.layout.c_2.b,
                    c3.b_2.u(((source as T0_2).value as Number).toFloat(), 0.08f, 1.0f),
                )
                val fillColors = arrayOf(h0.s_2(Palette.primary), h0.s_2(Palette.secondary))
                y.n_2.a(
                    androidx.compose.foundation.a_2.a(fillModifier, androidx.credentials.playservices.a_2.e(K3.m_2.r0(fillColors))),
                    composer,
                    0,
                )
                // Closes the track box opened above; the fill is emitted inside it.
                composer.p(true)
                return unit
            }
        }
    }
}
