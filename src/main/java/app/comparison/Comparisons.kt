/*
 * Orders nullable comparables with null first, and hands out the shared reverse comparator cast to
 * any element type.
 */
package app.comparison

fun <T : Comparable<*>> T?.compareNullable(t2: T?): Int {
    val t1 = this
    if (t1 === t2) return 0
    if (t1 == null) return -1
    if (t2 == null) return 1
    @Suppress("UNCHECKED_CAST")
    return (t1 as Comparable<Any>).compareTo(t2)
}

fun <T : Comparable<T>> reverseOrder(): Comparator<T> {
    return ReverseOrderComparator as Comparator<T>
}
