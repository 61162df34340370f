/*
 * Holds the five inputs of a typeface lookup as a value type: equality and hashing both cover all
 * five fields, so two requests with equal fields behave as the same map key.
 */
package text.font

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis

class TypefaceRequest(
    val fontFamily: FontFamily?,
    val fontWeight: FontWeight,
    val fontStyle: FontStyle,
    val fontSynthesis: FontSynthesis,
    val resourceLoaderCacheKey: Any?
) {

    /**
     * Two requests are equal only when all five fields are equal. For example, requests that
     * differ only in resourceLoaderCacheKey are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypefaceRequest) return false

        if (fontFamily != other.fontFamily) return false
        if (fontWeight != other.fontWeight) return false
        if (fontStyle != other.fontStyle) return false
        if (fontSynthesis != other.fontSynthesis) return false
        if (resourceLoaderCacheKey != other.resourceLoaderCacheKey) return false

        return true
    }

    override fun hashCode(): Int {
        // A null fontFamily or cache key contributes 0. Each later field is folded in by
        // multiplying the running result by 31, so the hash uses the same fields as equals.
        var result = fontFamily?.hashCode() ?: 0
        result = 31 * result + fontWeight.hashCode()
        result = 31 * result + fontStyle.hashCode()
        result = 31 * result + fontSynthesis.hashCode()
        result = 31 * result + (resourceLoaderCacheKey?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // fontStyle is printed by name. Any value other than Normal or Italic is shown as
        // "Invalid" instead of its raw value.
        return "TypefaceRequest(fontFamily=$fontFamily, fontWeight=$fontWeight, " +
            "fontStyle=${
                when (fontStyle) {
                    FontStyle.Normal -> "Normal"
                    FontStyle.Italic -> "Italic"
                    else -> "Invalid"
                }
            }, " +
            "fontSynthesis=$fontSynthesis, resourceLoaderCacheKey=$resourceLoaderCacheKey)"
    }
}
