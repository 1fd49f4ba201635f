/*
 * Wraps a value that take() hands out once and answers with null afterwards, while peek() reads it
 * without consuming.
 */
package utils

class OneShot<T>(
    private val value: T) {

    private var consumed = false

    fun take(): T? {
        return if (!consumed) {
            consumed = true
            value
        } else {
            null
        }
    }
    fun isConsumed(): Boolean {
        return consumed
    }
    fun peek(): T {
        return value
    }
}
