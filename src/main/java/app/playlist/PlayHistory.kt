/*
 * Keeps the play items visited during playback, sorted by historyOrder, plus a pointer to the
 * current one. pushHistory places an item next to the pointer, step moves the pointer to a
 * neighbour, and removeFromHistory drops items. Adding and removing also set the items'
 * isInHistory and historyOrder and record them on a DbOut, and any pointer move is reported there
 * as the current item. The constructor rebuilds the set from items flagged isInHistory and
 * restores the pointer by id.
 */
package app.playlist

import com.dalteno.sambaplayer.play.model.DbOut
import com.dalteno.sambaplayer.play.model.DbOut.Op
import com.dalteno.sambaplayer.play.model.Direction
import com.dalteno.sambaplayer.play.model.Direction.BWD
import com.dalteno.sambaplayer.play.model.Direction.FWD
import java.util.TreeSet

class PlayHistory(pointerId: Long = 0, playItems: ArrayList<PlayItem> = ArrayList()) {
    /**
     * Because the set is ordered only by historyOrder, it finds and removes items by that value,
     * so an item is taken out before its order is changed.
     */
    private val historySet = TreeSet<PlayItem> { a, b -> compareByHistoryOrder(a, b) }
    private var pointer: PlayItem? = null

    private fun compareByHistoryOrder(a: PlayItem, b: PlayItem): Int {
        return a.historyOrder.compareTo(b.historyOrder)
    }

    init {
        for (item in playItems) {
            if (item.isInHistory) {
                historySet.add(item)
                if (item.id == pointerId) pointer = item
            }
        }
    }

    /**
     * Pushing the item already at the pointer does nothing, and with no pointer the item starts at
     * order 0.0.
     */
    fun pushHistory(item: PlayItem, direction: Direction, dbOut: DbOut) {
        val start = pointer
        if (start == item) return
        if (item.isInHistory) historySet.remove(item)
        if (start == null) item.historyOrder = 0.0
        else when (direction) {
            // For example, take a history at orders 0, 1, 2 and 3 with the pointer on 1. Pushing
            // forward removes 2 and 3, resets and records each, then places the item at 2.0.
            FWD -> {
                // Going forward drops everything after the pointer from the history.
                var laterItem = historySet.higher(start)
                while (laterItem != null) {
                    historySet.remove(laterItem)
                    laterItem.isInHistory = false
                    laterItem.historyOrder = Double.MIN_VALUE
                    dbOut.recordChange(laterItem, Op.MODIFY)
                    laterItem = historySet.higher(start)
                }
                item.historyOrder = start.historyOrder + 1
            }
            BWD -> {
                // Going backward places the item one below the pointer without removing anything.
                item.historyOrder = start.historyOrder - 1
            }
        }
        item.isInHistory = true
        historySet.add(item)
        pointer = item
        dbOut.recordChange(item, Op.MODIFY)
        dbOut.isUpdating = true
        dbOut.currentItem = pointer
    }

    /**
     * Returns null and leaves the pointer unchanged at either end or when there is no pointer.
     * Only the DbOut's current item is updated; no item change is recorded.
     */
    fun step(direction: Direction, dbOut: DbOut): PlayItem? {
        val start = pointer
        val item = if (start == null) null else
            if (direction == FWD) historySet.higher(start)
            else historySet.lower(start)

        if (item == null) return null
        pointer = item
        dbOut.isUpdating = true
        dbOut.currentItem = pointer
        return pointer
    }

    fun removeFromHistory(items: List<PlayItem>, dbOut: DbOut) {
        var reset = false

        for (item in items) {
            historySet.remove(item)
            if (pointer == item) {
                reset = true
            }
        }
        // The new pointer is looked up before orders are reset, since higher and lower use the
        // removed pointer's historyOrder. It becomes the next item, else the previous one, else
        // null when nothing is left.
        if (reset) {
            pointer = historySet.higher(pointer!!) ?: historySet.lower(pointer!!)
            dbOut.isUpdating = true
            dbOut.currentItem = pointer
        }
        for (item in items) {
            item.isInHistory = false
            item.historyOrder = Double.MIN_VALUE
        }
        dbOut.recordChanges(items, Op.MODIFY)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlayHistory

        if (historySet != other.historySet) return false
        if (pointer != other.pointer) return false

        return true
    }

    override fun hashCode(): Int {
        var result = historySet.hashCode()
        result = 31 * result + (pointer?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val text = StringBuffer()
        text.append("historySet: ").append("{")
        for (item in historySet) { text.append("${item.id} ") }
        text.append("}, ")
        text.append("pointer: ${pointer?.id ?: "null"}")
        return text.toString()
    }
}
