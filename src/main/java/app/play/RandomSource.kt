package app.play

/**
 * Source of random values.
 */
interface RandomSource {
    /**
     * Returns the next random value.
     */
    operator fun next(): Double
}
