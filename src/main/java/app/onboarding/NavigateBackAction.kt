package app.onboarding

import androidx.activity.ComponentActivity

/**
 * Merged back-press lambdas; [kind] 2 is the native fallback once the page can't go back any
 * further: the task goes to the background like a launcher app's root screen, and where it can't
 * be moved the activity finishes.
 */
internal class NavigateBackAction(
    private val activity: ComponentActivity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        if (!activity.moveTaskToBack(true)) activity.finish()
    }
}
