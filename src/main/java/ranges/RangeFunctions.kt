package ranges

/** Returns this value if it's in the range from [minimumValue] to [maximumValue], otherwise returns the range boundary nearest to this value. */
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // An inverted range is rejected rather than picking one of its bounds.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    // Examples: 12.coerceIn(0, 10) gives 10, and -3.coerceIn(0, 10) gives 0.
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}
/**
 * Returns a progression from this value down to the specified [to] value with the step -1.
 *
 * The [to] value must be less than or equal to [this] value for the progression not to be empty.
 * */
public infix fun Int.downTo(to: Int): StepProgression {
    // 5 downTo 1 yields 5, 4, 3, 2, 1. 1 downTo 5 is empty.
    return StepProgression.fromBounds(this, to, -1)
}
/** Returns the greater of two values. */
public fun maxInt(a: Int, b: Int): Int = if (a >= b) a else b
/** Returns the greater of two values. */
public fun maxLong(a: Long, b: Long): Long = if (a >= b) a else b
/** Returns the smaller of two values. */
public fun minInt(a: Int, b: Int): Int = if (a <= b) a else b
/** Returns the smaller of two values. */
public fun minLong(a: Long, b: Long): Long = if (a <= b) a else b
