/*
 * Supplies RandomSource values from java.util.Random.nextDouble, each in the range [0, 1).
 */
package app.play

import java.util.Random

class SystemRandomSource : RandomSource {
    private val random = Random()
    override fun next() = random.nextDouble()
}
