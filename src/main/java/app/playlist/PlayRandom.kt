/*
 * Draws play items in random order. Each enqueued item gets a value from the RandomSource as its
 * randomOrder, and the set sorted by that value hands out the lowest first. Items leaving the set
 * get isInRandomSet false and randomOrder Double.MIN_VALUE, and each change is recorded on the
 * DbOut.
 */
package app.playlist

import app.play.RandomSource
import com.dalteno.sambaplayer.play.model.DbOut
import com.dalteno.sambaplayer.play.model.DbOut.Op
import java.util.TreeSet

class PlayRandom(
    playItems: ArrayList<PlayItem>,
    private val playRandomGen: RandomSource) {

    private val randomSet = TreeSet<PlayItem> { a, b -> compareByRandomOrder(a, b) }

    private fun compareByRandomOrder(a: PlayItem, b: PlayItem): Int {
        return a.randomOrder.compareTo(b.randomOrder)
    }

    /**
     * Only items flagged isInRandomSet are restored on construction, using their stored
     * randomOrder.
     */
    init {
        for (item in playItems) {
            if (item.isInRandomSet) randomSet.add(item)
        }
    }

    fun enqueueRandom(items: List<PlayItem>, dbOut: DbOut) {
        for (item in items) {
            item.randomOrder = playRandomGen.next()
            item.isInRandomSet = true
            randomSet.add(item)
        }
        dbOut.recordChanges(items, Op.MODIFY)
    }

    fun pollRandom(dbOut: DbOut): PlayItem? {
        // An empty set returns null and records nothing.
        val item = randomSet.pollFirst() ?: return null
        item.isInRandomSet = false
        item.randomOrder = Double.MIN_VALUE
        dbOut.recordChange(item, Op.MODIFY)
        return item
    }

    fun removeFromRandom(items: List<PlayItem>, dbOut: DbOut) {
        for (item in items) {
            // Removed before the order is reset, since the set locates items by randomOrder.
            randomSet.remove(item)
            item.isInRandomSet = false
            item.randomOrder = Double.MIN_VALUE
        }
        dbOut.recordChanges(items, Op.MODIFY)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlayRandom

        if (randomSet != other.randomSet) return false

        return true
    }

    override fun hashCode(): Int {
        return randomSet.hashCode()
    }

    override fun toString(): String {
        val text = StringBuffer()
        text.append("randomSet: ").append("{")
        for (item in randomSet) { text.append("${item.id} ") }
        text.append("}")
        return text.toString()
    }
}
