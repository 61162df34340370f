package app.auth2

import components.OfflineBanner
import status.ConnectionViewModel
import ui.ViewModelAction

/**
 * Content lambda with two variants.
 *
 * @property kind 0 for button content, any other value for the offline banner.
 * @property payload Button text for kind 0, otherwise the [ConnectionViewModel] to observe.
 * @property showSpinner For kind 0 shows a progress indicator instead of the text; otherwise passed to the banner.
 */
class SwitchableContent(
    private val kind: Int,
    private val payload: Any?,
    private val showSpinner: Boolean,
) : (Any, O.p_2, Int) -> Unit {
    override fun invoke(
        scope: Any,
        composer: O.p_2,
        changed: Int,
    ) {
        when (kind) {
            0 -> {
                // Only kind 0 can skip: it does so when the bits under 0x11 equal 16 and
                // composer.A() is true. The banner branch always runs.
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else if (showSpinner) {
                    composer.T(-428072544)
                    L.W_2.a(
                        androidx.compose.foundation.layout.c_2.f(a0.l_2.a, 22f),
                        h0.s_2.e,
                        2.5f,
                        0L,
                        0,
                        composer,
                        438,
                    )
                    composer.p(false)
                } else {
                    composer.T(-385248146)
                    val style = (composer.k(L.m0_2.a) as L.l0_2).h
                    val color = h0.s_2.e
                    // For kind 0, payload must be a String; any other type throws
                    // ClassCastException here.
                    L.k0_2.b(
                        payload as String, null, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        style, composer, 384, 0, 65530,
                    )
                    composer.p(false)
                }
            }
            else -> {
                // Any kind other than 0 needs payload to be a ConnectionViewModel, or this cast
                // throws.
                val viewModel = payload as ConnectionViewModel
                // Either an "offline" status or a false isConnected() alone marks the banner
                // offline.
                val offline = viewModel.connectionStatus() == "offline" || !viewModel.isConnected()
                composer.T(967056536)
                val changedInstance = composer.h(viewModel)
                var onAction = composer.J()
                // The action is recreated only when the view model instance changes or the slot
                // equals O.l_2.a, so one callback is reused across recompositions.
                if (changedInstance || onAction == O.l_2.a) {
                    onAction = ViewModelAction(viewModel, 3)
                    composer.d0(onAction)
                }
                composer.p(false)
                OfflineBanner(
                    showSpinner,
                    offline,
                    onAction as () -> Unit,
                    composer,
                    0,
                )
            }
        }
    }
}
