package ranges

import kotlin.collections.IntIterator

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntStepIterator(
    first: Int,
    last: Int,
    private val step: Int
) : IntIterator() {
    private val finalElement: Int = last
    /**
     * The iterator starts empty when first lies past last in the step's direction, for example 5
     * to 1 with step 1.
     */
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    /**
     * Iteration stops only when next equals last, so last must be reachable from first in whole
     * steps.
     */
    private var next: Int = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        // last is returned once, and the next call throws.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
