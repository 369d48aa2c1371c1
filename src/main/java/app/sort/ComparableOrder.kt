/*
 * Comparator for Comparable values whose direction comes from an order flag, with two shared
 * instances.
 */
package app.sort

// Order 0 compares in natural order, any other value in reverse order
class ComparableOrder(val order: Int) : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return when (order) {
            0 -> a.compareTo(b)
            else -> b.compareTo(a)
        }
    }

    /**
     * Returns the opposite shared instance rather than a new wrapper, so
     * ComparableOrder(5).reversed() gives ASCENDING.
     */
    override fun reversed(): Comparator<Comparable<Any>> {
        return when (order) {
            0 -> DESCENDING
            else -> ASCENDING
        }
    }

    companion object {
        @JvmField
        val ASCENDING = ComparableOrder(0)

        @JvmField
        val DESCENDING = ComparableOrder(1)
    }
}
