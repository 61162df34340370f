package app.onboarding

import h0.L_2
import kotlin.math.abs

/**
 * graphicsLayer lambdas that shift the layer horizontally by the provided
 * progress and fade it out as the progress moves away from zero.
 *
 * kind 0 — shift by 35% of the width, shrink towards 86%, fade to 40%
 * other — shift by 15% of the width, fade out completely
 */
class OffsetFadeLayerLambda(
    @JvmField val progressProvider: W3.a_2,
    @JvmField val kind: Int,
) : W3.c_2 {
    override fun invoke(receiver: Any?): Any {
        receiver as L_2
        when (kind) {
            0 -> {
                val p = (progressProvider.invoke() as Number).toFloat()
                val width = g0.f_2.d(receiver.v)
                // The shift keeps the sign of p, so negative progress moves the other way. Scale
                // and alpha use abs(p) and match for both directions. With width 400 and p 0.5 the
                // shift is 70.
                receiver.p((width * p * 0.35f))
                val scale = E4.b_2.P(1f, 0.86f, c3.b_2.u(abs(p), 0f, 1f))
                receiver.g(scale)
                receiver.h(scale)
                receiver.a(1f - c3.b_2.u(abs(p), 0f, 1f) * 0.6f)
                return J3.A_2.a
            }
            else -> {
                val p = (progressProvider.invoke() as Number).toFloat()
                // With width 400 and p 0.5 the shift is 60.
                receiver.p((g0.f_2.d(receiver.v) * p * 0.15f))
                receiver.a(1f - c3.b_2.u(abs(p), 0f, 1f))
                return J3.A_2.a
            }
        }
    }
}
