/*
 * Text-change callback that stores the new text in textState and clears errorState on every call,
 * rejected edits included. For kind 4 the length limit is tested on the raw text before filtering,
 * so "12a4567" (7 chars) is dropped whole while "12a4" stores "124".
 */
package app.auth2

import androidx.compose.runtime.MutableState

class ValueChangeHandler(
    val textState: MutableState<String>,
    val errorState: MutableState<String?>,
    val kind: Int,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        when (kind) {
            4 -> {
                // Code field: input longer than six characters is ignored, only digits are kept.
                if (value.length <= 6) {
                    textState.value = buildString { value.filter { it.isDigit() }.forEach { append(it) } }
                }
                errorState.value = null
            }
            else -> {
                textState.value = value
                errorState.value = null
            }
        }
    }
}
