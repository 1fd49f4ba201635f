/*
 * Orders play items for downloading by their downloadOrder field, which the queue both reads and
 * rewrites. An order of 0 marks an item as not queued, and poll, removeItems and clear set it back
 * to 0.
 */
package app.playlist

import logging.AppLog
import utils.ElapsedTimer
import java.util.TreeSet

class DownloadQueue(playItems: Collection<PlayItem>) {

    /**
     * The set compares only downloadOrder, so two items with the same order count as one element.
     */
    private val queue = TreeSet<PlayItem> { first, second -> compareByDownloadOrder(first, second) }

    private fun compareByDownloadOrder(a: PlayItem, b: PlayItem) =
        a.downloadOrder.compareTo(b.downloadOrder)

    init {
        val timer = ElapsedTimer()
        for (item in playItems) {
            if (item.downloadOrder != 0L) queue.add(item)
        }
        AppLog.info("Initializing a ${queue.size} items DownloadQueue took: ${timer.elapsedMillis()}ms")
    }

    fun enqueue(items: Collection<PlayItem>) {
        val timer = ElapsedTimer()
        var index = 0L
        val head = queue.firstOrNull()?.downloadOrder ?: 0L
        // New items are ordered just ahead of the current head.
        val baseIndex = head - items.size

        // For example, a head order of 10 and three items give 7, 8, 9, all ahead of the head,
        // while an empty queue gives -3, -2, -1. Each item is removed before its order changes
        // because the set finds it by its current order.
        for ((i, item) in items.withIndex()) {
            queue.remove(item)
            index = i + baseIndex
            item.downloadOrder = index
            queue.add(item)
        }

        AppLog.info("Adding ${items.size} items to DownloadQueue took: ${timer.elapsedMillis()}ms")
    }

    fun poll(): PlayItem? {
        val item = queue.pollFirst()
        if (item != null) {
            item.downloadOrder = 0
        }
        return item
    }

    fun removeItems(items: Collection<PlayItem>) {
        val timer = ElapsedTimer()
        queue.removeAll(items)
        for (item in items) item.downloadOrder = 0
        AppLog.info("Removed ${items.size} items from DownloadQueue took: ${timer.elapsedMillis()}ms")
    }

    fun clear() {
        val timer = ElapsedTimer()
        val size = queue.size

        for (item in queue) {
            item.downloadOrder = 0
        }

        queue.clear()
        AppLog.info("Cleared all: $size items from DownloadQueue took: ${timer.elapsedMillis()}ms")
    }

    fun size() = queue.size
}
