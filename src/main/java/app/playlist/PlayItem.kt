/*
 * Holds one playlist entry with its queue, random and history positions and its download order. It
 * mirrors the stored fields to a PlayItemEntry through the DAO, and insert, update and delete each
 * build a fresh entry from the current fields. downloadOrder is not part of that entry.
 */
package app.playlist

import app.playback.model.PlayItemDao
import app.playback.model.PlayItemEntry

class PlayItem (
    var     id: Long,
    val     playlistId: Long,
    var     queueOrder: Double,
    var     randomOrder: Double,
    var     isInRandomSet: Boolean,
    var     historyOrder: Double,
    var     isInHistory: Boolean,
    var     downloadOrder: Long,
    val     track: Track) {

    /**
     * Creates an unstored item with id 0 that is in the random set without a random order, outside
     * history and not queued for download.
     */
    constructor(playlistId: Long, queueOrder: Double, track: Track) :
            this(0, playlistId, queueOrder, Double.MIN_VALUE, true, Double.MIN_VALUE, false, 0, track)

    /**
     * The row is inserted first so its id can become the track's playItemId before the track row
     * is written; a track with a non-zero playItemId throws after this row was already inserted.
     */
    fun insert(dao: PlayItemDao) {
        val playItemRow = PlayItemEntry(0, playlistId, queueOrder ,randomOrder,
            isInRandomSet, historyOrder, isInHistory)
        id = dao.insertPlayItem(playItemRow)
        if (track.playItemId == 0L) track.playItemId = id else {
            throw IllegalStateException("Track is already in playlist!")
        }
        track.insert(dao)
    }

    /**
     * Uses the id assigned by insert.
     */
    fun update(dao: PlayItemDao) {
        val playItemRow = PlayItemEntry(id, playlistId, queueOrder ,randomOrder,
            isInRandomSet, historyOrder, isInHistory)
        dao.updatePlayItem(playItemRow)
    }

    fun delete(dao: PlayItemDao) {
        val playItemRow = PlayItemEntry(id, playlistId, queueOrder ,randomOrder,
            isInRandomSet, historyOrder, isInHistory)
        dao.deletePlayItem(playItemRow)
    }

    /**
     * Equality and the hash use the mutable order and flag fields but not downloadOrder, so an
     * item's hash changes as it moves through history or the random set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlayItem

        if (id != other.id) return false
        if (playlistId != other.playlistId) return false
        if (queueOrder != other.queueOrder) return false
        if (randomOrder != other.randomOrder) return false
        if (isInRandomSet != other.isInRandomSet) return false
        if (historyOrder != other.historyOrder) return false
        if (isInHistory != other.isInHistory) return false
        if (track != other.track) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + playlistId.hashCode()
        result = 31 * result + queueOrder.hashCode()
        result = 31 * result + randomOrder.hashCode()
        result = 31 * result + isInRandomSet.hashCode()
        result = 31 * result + historyOrder.hashCode()
        result = 31 * result + isInHistory.hashCode()
        result = 31 * result + track.hashCode()
        return result
    }
}
