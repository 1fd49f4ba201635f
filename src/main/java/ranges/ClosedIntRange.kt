/*
 * Models an inclusive integer range as a progression with step 1 that is empty whenever its start
 * exceeds its end.
 */
package ranges

public class ClosedIntRange(
    start: Int,
    endInclusive: Int
) : StepProgression(start, endInclusive, 1) {

    override fun equals(other: Any?): Boolean {
        if (other is ClosedIntRange) {
            // All empty ranges are equal, whatever their bounds.
            return isEmpty() && other.isEmpty() || startValue() == other.startValue() && endValue() == other.endValue()
        }
        return false
    }

    override fun hashCode(): Int {
        // Every empty range hashes to -1, and 2..5 hashes to 31*2+5 = 67.
        return if (isEmpty()) -1 else 31 * startValue() + endValue()
    }

    override fun isEmpty(): Boolean = startValue() > endValue()

    override fun toString(): String = "${startValue()}..${endValue()}"

    companion object {
        init {
            ClosedIntRange(1, 0)
        }
    }
}
