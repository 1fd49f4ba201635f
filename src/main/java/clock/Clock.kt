/*
 * A single-method interface, so any time source can stand behind it.
 */
package clock

/**
 * A source of the current time in milliseconds since the epoch.
 */
interface Clock {
    fun currentTimeMillis(): Long
}
