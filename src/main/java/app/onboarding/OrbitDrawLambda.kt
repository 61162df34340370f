package app.onboarding

import app.auth2.drawGlowOrb
import app.theme.Palette
import h0.s_2
import j0.d_2
import j0.h_2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Drawing lambdas driven by the animated value held in [state].
 *
 * kind 0 — two faint rings with three colored dots orbiting on the outer one
 * kind 1 — ring that grows and fades with the value, over a radial glow
 * kind 2 — graphicsLayer that applies the value to the layer
 * other — three drifting glow orbs
 */
class OrbitDrawLambda(
    @JvmField val state: s.F_2,
    @JvmField val kind: Int,
) : W3.c_2 {
    /**
     * Every branch casts receiver to the type its kind expects, so a receiver of another type
     * throws ClassCastException. The return value is always J3.A_2.a.
     */
    override fun invoke(receiver: Any?): Any {
        when (kind) {
            0 -> {
                receiver as d_2
                // Both rings and the dot orbit are fractions of this radius. The rings sit at 0.98
                // and 0.7 of it, and the dots ride the outer ring at 0.98.
                val radius = g0.f_2.c(receiver.d()) / 2
                val baseColor = s_2.e
                val ringStroke = 1f
                d_2.S(receiver, s_2.b(0.06f, baseColor), radius * 0.98f, 0L, h_2(receiver.B(ringStroke), 0.0f, 0, 0, 30), 108)
                d_2.S(receiver, s_2.b(0.05f, baseColor), radius * 0.7f, 0L, h_2(receiver.B(ringStroke), 0.0f, 0, 0, 30), 108)
                K3.m_2.r0(arrayOf(s_2(OrbitColors.first), s_2(OrbitColors.second), s_2(OrbitColors.third))).forEachIndexed { index, item ->
                    val dotColor = (item as s_2).a_3
                    // dots are spaced a third of a turn apart and rotate with the animated value
                    val angle = index * 2.0943952f + (state.d.value as Number).toFloat()
                    // The dot center is receiver.V() shifted by cos/sin of the angle times the
                    // orbit radius. At value 0 the first dot sits at angle 0 and the second at 120
                    // degrees.
                    val center = g0.c_2.h(
                        receiver.V(),
                        Y3.a_2.c(cos(angle.toDouble()).toFloat() * radius * 0.98f, sin(angle.toDouble()).toFloat() * radius * 0.98f),
                    )
                    val glowColors = K3.m_2.r0(arrayOf(s_2(s_2.b(0.55f, dotColor)), s_2(s_2.h)))
                    // The glow radius and the dot radius of 9 go through receiver.B. The ring
                    // radii do not; they come straight from the size.
                    val glowRadius = 34f
                    d_2.t(receiver, androidx.credentials.playservices.a_2.f(glowColors, center, receiver.B(glowRadius), 8), receiver.B(glowRadius), center, 120)
                    d_2.S(receiver, dotColor, receiver.B(9f), center, null, 120)
                }
                return J3.A_2.a
            }
            1 -> {
                receiver as d_2
                val radius = g0.f_2.c(receiver.d()) / 2f
                val pulseColor = Palette.pulse
                // At value 0 the first factor is 0.4 and the ring is half of radius. At value 1
                // the factor is 0 and the ring reaches the full radius.
                d_2.S(
                    receiver,
                    s_2.b((1.0f - (state.d.value as Number).toFloat()) * 0.4f, pulseColor),
                    ((state.d.value as Number).toFloat() * 0.5f + 0.5f) * radius,
                    0L,
                    h_2(receiver.B(2f), 0.0f, 0, 0, 30),
                    108,
                )
                d_2.t(
                    receiver,
                    androidx.credentials.playservices.a_2.f(K3.m_2.r0(arrayOf(s_2(s_2.b(0.35f, pulseColor)), s_2(s_2.h))), 0L, 0.0f, 14),
                    radius * 0.6f,
                    0L,
                    124,
                )
                return J3.A_2.a
            }
            2 -> {
                receiver as h0.L_2
                receiver.f((state.d.value as Number).toFloat())
                return J3.A_2.a
            }
            else -> {
                receiver as d_2
                val width = g0.f_2.d(receiver.d())
                val height = g0.f_2.b(receiver.d())
                // The three orbs scale the animated value by 1, 1.3 and 0.7, so they drift out of
                // step. Their sizes are 75%, 60% and 70% of the width.
                drawGlowOrb(
                    receiver,
                    Palette.primary,
                    l.A_2.b(cos((state.d.value as Number).toFloat()), 0.15f, 0.2f, width),
                    l.A_2.b(sin((state.d.value as Number).toFloat()), 0.06f, 0.18f, height),
                    width * 0.75f,
                )
                drawGlowOrb(
                    receiver,
                    Palette.secondary,
                    l.A_2.b(sin((state.d.value as Number).toFloat() * 1.3f), 0.1f, 0.85f, width),
                    l.A_2.b(cos((state.d.value as Number).toFloat()), 0.08f, 0.3f, height),
                    width * 0.6f,
                )
                drawGlowOrb(
                    receiver,
                    Palette.tertiary,
                    l.A_2.b(sin((state.d.value as Number).toFloat()), 0.2f, 0.5f, width),
                    l.A_2.b(cos((state.d.value as Number).toFloat() * 0.7f), 0.05f, 0.95f, height),
                    width * 0.7f,
                )
                return J3.A_2.a
            }
        }
    }
}
