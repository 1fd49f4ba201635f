/*
 * Compares two comparables in their natural order, and its reversed() returns the shared
 * reverse-order object.
 */
package app.comparison

internal object NaturalOrderComparator :
    Comparator<Comparable<Any?>> {

    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return a.compareTo(b)
    }
    override fun reversed(): Comparator<Comparable<Any?>> {
        return ReverseOrderComparator
    }
}
