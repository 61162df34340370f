/*
 * A font weight number kept in 1..1000, ordered by that number, with named constants for common
 * weights.
 */
package text.font

data class FontWeight(
    val weight: Int
) : Comparable<FontWeight> {
    init {
        // Values such as 0 or 1001 make require throw IllegalArgumentException, so no instance
        // outside the range can exist.
        require(weight in 1..1000) {
            "Font weight can be in range [1, 1000]. Current value: $weight"
        }
    }

    override fun compareTo(other: FontWeight) = this.weight.compareTo(other.weight)

    companion object {
        val Normal = FontWeight(400)
        val Bold = FontWeight(700)
        val Medium = FontWeight(500)
        val SemiBold = FontWeight(600)
        // This is the same instance as SemiBold, not a second FontWeight(600).
        val DemiBold = SemiBold
        // Nine weights in ascending order from 100 to 900, reusing the named constants for 400
        // through 700.
        val AllWeights = listOf(
            FontWeight(100),
            FontWeight(200),
            FontWeight(300),
            Normal,
            Medium,
            SemiBold,
            Bold,
            FontWeight(800),
            FontWeight(900)
        )
    }
}
