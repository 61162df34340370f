package app.onboarding

import h0.L_2

/** graphicsLayer: alpha follows progress, offset (1 - progress) * maxOffset scaled by density, scale 0.92 → 1. */
class FadeScaleLayerLambda(
    @JvmField val progress: Float,
    @JvmField val maxOffset: Float,
) : W3.c_2 {
    override fun invoke(receiver: Any?): Any {
        receiver as L_2
        receiver.a(progress)
        // At progress 0 the layer is maxOffset away at scale 0.92. At progress 0.5 it is half that
        // distance away at scale 0.96.
        val offset = (1f - progress) * maxOffset
        receiver.q(receiver.w.c() * offset)
        val scale = progress * 0.08f + 0.92f
        receiver.g(scale)
        receiver.h(scale)
        return J3.A_2.a
    }
}
