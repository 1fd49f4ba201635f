/*
 * Compares by swapping the operands, so larger values come first; reversed() gives natural order.
 */
package app.comparison

internal object ReverseOrderComparator :
    Comparator<Comparable<Any?>> {

    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any?>> = NaturalOrderComparator
}
