/*
 * Supplies the Clock interface with the real system time in epoch milliseconds.
 */
package clock

class WallClock : Clock {
    override fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

}
