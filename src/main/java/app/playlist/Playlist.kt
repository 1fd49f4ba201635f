/*
 * Keeps one playlist's items in ascending queueOrder, tracks which item is playing, and writes
 * every change through the dao. Each public mutator creates a DbOut, lets insertion, moving,
 * removal or advancing record inserts, deletes and modifications into it, and passes it to
 * saveChanges at the end. PlayRandom, PlayHistory and DownloadQueue all hold the same playItems
 * list, so they must be told about removals. Shuffle advancing asks the history first and then the
 * random pool. Sequential advancing steps playingIndex with optional wrap-around.
 */
package app.playlist

import app.play.RandomSource
import app.playback.model.PlayItemDao
import app.playback.model.PlaylistEntry
import com.dalteno.sambaplayer.play.model.DbOut
import com.dalteno.sambaplayer.play.model.Direction
import com.dalteno.sambaplayer.play.model.TrackUpdate
import java.util.Collections
import java.util.Date

/**
 * Domain model that holds a List of PlayItems. Manages state of playlist and
 * persistence, as well as advance algorithms for playing next.
 *
 * Individual Playlist Features:
 *      Play History
 *      Maintaining Play State
 *      Advancing Play state
 *      Sequential Playing
 *      Random Playing
 *      Insertion/Deletion
 */


class Playlist(private var playlistId: Long = 0,
               private var active: Boolean = true,
               private var date: Date = Date(),
               private var name: String? = null,
               private var playingItemId: Long = 0,
               private var lastItemId: Long = 0,
               val playItems: ArrayList<PlayItem> = ArrayList<PlayItem>(),
    private val dao: PlayItemDao,
    playRandomGen: RandomSource
){
    /**
     * Position of the playing item in playItems, or -1 when nothing is playing; kept in step with
     * playingItemId by moveToIndex.
     */
    var playingIndex = -1
    private val playRandom: PlayRandom
    private val playHistory: PlayHistory
    private val downloadQueue: DownloadQueue

    /**
     * The helpers are built from the constructor's list, so items loaded from storage are known to
     * them at once. If no item's id matches playingItemId, playingIndex stays -1; if several
     * match, the last one wins.
     */
    init {
        playRandom = PlayRandom(playItems, playRandomGen)
        playHistory = PlayHistory(lastItemId, playItems)
        downloadQueue = DownloadQueue(playItems)
        // derive playingIndex from playingItemId
        playItems.withIndex()
                .filter { it.value.id == playingItemId }
                .map { playingIndex = it.index }
    }

    private fun insertTracks(tracks: List<Track>, insertionIndex: Int) {
        val listSize = playItems.size
        var queuePos: Double
        val queueStep: Double
        // Picks a starting queueOrder and a step so the new items sort between their neighbours
        // without renumbering existing rows.
        when {
            listSize == 0 -> {
                queuePos = 0.0
                queueStep = 1.0
            }
            insertionIndex <= 0 -> {
                // For example, with the first item at 5.0 and 3 new tracks, the new items get 2.0,
                // 3.0 and 4.0.
                queuePos = playItems[0].queueOrder - tracks.size
                queueStep = 1.0
            }
            insertionIndex >= listSize -> {
                queuePos = playItems[listSize-1].queueOrder + 1.0
                queueStep = 1.0
            }
            else -> {
                queuePos = playItems[insertionIndex-1].queueOrder
                // The gap is split into tracks.size + 1 parts. Two tracks between 3.0 and 4.0 get
                // a step of 1/3, giving 3.33 and 3.67.
                queueStep = (playItems[insertionIndex].queueOrder - queuePos) / (tracks.size + 1)
                queuePos += queueStep
            }
        }
        val  newItems: MutableList<PlayItem> = mutableListOf()
        tracks.forEach { track ->
            val playItem = PlayItem(playlistId, queuePos, track)
            newItems.add(playItem)
            queuePos += queueStep
        }
        playItems.addAll(insertionIndex, newItems)

        val out= DbOut()
        out.recordChanges(newItems, DbOut.Op.INSERT)
        // New items become candidates for shuffle play.
        playRandom.enqueueRandom(newItems, out)

        // Inserting at or before the playing item pushes it down, so the index is shifted by the
        // number inserted to keep the same item playing.
        if (insertionIndex <= playingIndex) {
            moveToIndex(playingIndex + newItems.size, out)
        }
        saveChanges(out)
    }



    /**
     * Applies the recorded changes in the order insert, delete, modify. The playlist row is
     * rewritten only when the playing position changed (complete) or DbOut reports updating.
     * lastItemId falls back to 0 when there is no current item.
     */
    private fun saveChanges(out: DbOut) {
        dao.insertPlayItems(out.getChanges(DbOut.Op.INSERT))
        dao.deletePlayItems(out.getChanges(DbOut.Op.DELETE))
        dao.updatePlayItems(out.getChanges(DbOut.Op.MODIFY))
        if (out.isUpdating) {
            lastItemId = out.currentItem?.id ?: 0L
        }
        if (out.isUpdating || out.complete) {
            updatePlaylist()
        }
    }


    /**
     * Binary search by queueOrder, so it relies on playItems staying sorted, which insertTracks
     * and moveItem keep. A miss gives a negative result, which moveToIndex clamps to -1.
     */
    private fun indexOf(item: PlayItem): Int {
        return Collections.binarySearch(playItems, item) { a, b ->
            a.queueOrder.compareTo(b.queueOrder)
        }
    }



    /**
     * ignoreRepeat forces wrap-around for this call even when repeat is off.
     */
    private fun selectNext(direction: Direction, shuffle: Boolean, repeat: Boolean, ignoreRepeat: Boolean, out: DbOut)
            : TrackUpdate.Action {
        return if (shuffle)
            nextRandom(direction, (repeat || ignoreRepeat), out)
        else
            nextSequential(direction, (repeat || ignoreRepeat),out)
    }


    /**
     * Going back or forward through history replays earlier picks. Only when history has nothing
     * in that direction is a new random item drawn and pushed onto history.
     */
    private fun nextRandom(direction: Direction, overRide: Boolean, out: DbOut): TrackUpdate.Action {
        var retval = TrackUpdate.Action.START_PLAY_IF_PLAYING
        var next: PlayItem?

        // stays null when the history has no further item in this direction
        next = playHistory.step(direction, out)

        if (next == null) {
            // nothing from history so get from PlayRandom
            next = playRandom.pollRandom(out)
            if (next == null) {
                // The pool is exhausted, so it is refilled with every item to start a new round.
                // Without repeat the round still moves to its first pick but asks playback to
                // stop.
                playRandom.enqueueRandom(playItems,out)
                next = playRandom.pollRandom(out)
                //at last next and not repeat
                if (!overRide) {
                    retval = TrackUpdate.Action.STOP_PLAY
                }
            }
            if (next != null) {
                playHistory.pushHistory(next, direction, out)
            }
        }
        if (next != null) {
            moveToIndex(indexOf(next), out)
        } else {
            retval = TrackUpdate.Action.STOP_PLAY
        }
        return retval

    }


    /**
     * An out-of-range playingIndex (such as -1) starts at the first item going forward or the last
     * item going back.
     */
    private fun nextSequential(direction: Direction, loop: Boolean, out: DbOut): TrackUpdate.Action {
        var retval = TrackUpdate.Action.START_PLAY_IF_PLAYING
        var nextIndex = playingIndex
        val lastIndex = playItems.size - 1
        when (direction) {
            Direction.FWD -> if (playingIndex < 0 || playingIndex > lastIndex) {
                nextIndex = 0
            } else if (playingIndex != lastIndex) {
                nextIndex = playingIndex + 1
            } else {
                // Wrapping still moves the position. For example, FWD from the last index without
                // loop lands on index 0 and returns STOP_PLAY.
                nextIndex = 0
                if (!loop) {
                    retval = TrackUpdate.Action.STOP_PLAY
                }
            }
            Direction.BWD -> if (playingIndex < 0 || playingIndex > lastIndex) {
                nextIndex = playItems.size - 1
            } else if (playingIndex != 0) {
                nextIndex = playingIndex - 1
            } else
            {
                nextIndex = lastIndex
                if (!loop) {
                    retval = TrackUpdate.Action.STOP_PLAY
                }
            }
        }
        return if (moveToIndex(nextIndex, out) == null)
            TrackUpdate.Action.STOP_PLAY
        else
            retval
    }

    /**
     * Clamps the index to -1..size-1 and marks out complete only when the position actually
     * changes, so saveChanges skips the playlist update otherwise. Returns the item now playing,
     * or null.
     */
    private fun moveToIndex(newIndex: Int, out: DbOut): PlayItem? {
        var index = newIndex
        if (index < 0) {
            index = -1
        } else if (index >= playItems.size) {
            index = playItems.size - 1
        }
        if (playingIndex != index) {
            playingIndex = index
            playingItemId = if(index == -1) 0L else playItems[index].id
            out.complete = true
        }
        return if (playingIndex == -1) null else playItems[playingIndex]
    }

    fun appendTracks(tracks: List<Track>) {
        insertTracks(tracks, playItems.size)
    }

    /**
     * Places tracks right after the playing item; with nothing playing (-1) they go to the front.
     */
    fun insertNext(tracks: List<Track>) {
        insertTracks(tracks, playingIndex + 1)
    }

    fun clearDownloadQueue() {
        downloadQueue.clear()
    }

    /**
     * The chosen item is taken out of the random pool so shuffle does not pick it again this
     * round, and it is recorded in history.
     */
    fun playIndex(index: Int) {
        val out = DbOut()
        val item = moveToIndex(index, out)
        item?.run {
            playRandom.removeFromRandom(listOf(this), out)
            playHistory.pushHistory(this, Direction.FWD, out)
        }
        saveChanges(out)
    }

    fun insertPlaylist(): Long {
        playlistId = dao.insertPlaylist(PlaylistEntry (0,
            active, date, name, playingItemId, lastItemId))
        return playlistId
    }

    fun updatePlaylist() {
        dao.updatePlaylist(PlaylistEntry(playlistId,
            active, date, name, playingItemId, lastItemId))
    }


    fun queueAllForDownload() {
        downloadQueue.enqueue(playItems)
    }

    fun downloadQueueSize(): Int {
        return downloadQueue.size()
    }

    fun pollDownloadQueue(): PlayItem? {
        return downloadQueue.poll()
    }

    /**
     * Only the moved item gets a new queueOrder, placed halfway between its new neighbours or one
     * beyond the ends. With orders [1,2,3,4], moving index 0 to 2 gives 3.5, so the list becomes
     * [2,3,3.5,4]. playingIndex is shifted by one when the move crosses over the playing item.
     * playingItemId is left as is because the same item keeps playing.
     */
    fun moveItem(fromIndex: Int, toIndex: Int) {
        if (fromIndex >= 0 && fromIndex < playItems.size && toIndex >= 0 && toIndex < playItems.size &&
                fromIndex != toIndex) {
            val out = DbOut()
           var position: Double
            var newPlayingIndex = playingIndex
            if (fromIndex < toIndex) {
                if (toIndex == playItems.size - 1) {
                    position = playItems[playItems.size - 1].queueOrder + 1
                } else {
                    position = (playItems[toIndex].queueOrder + playItems[toIndex + 1].queueOrder) / 2
                }
                if (playingIndex != fromIndex) {
                    // Moving an item from above to below the playing item shifts the playing item
                    // up by one.
                    if (fromIndex + 1<= playingIndex && playingIndex <= toIndex) {
                        newPlayingIndex--
                    }
                } else {
                    newPlayingIndex = toIndex
                }
            } else {
                if (toIndex == 0) {
                    position = playItems[0].queueOrder - 1
                } else {
                    position = (playItems[toIndex - 1].queueOrder + playItems[toIndex].queueOrder) / 2
                }
                if (playingIndex != fromIndex) {
                    // Moving an item from below to above the playing item shifts the playing item
                    // down by one.
                    if (toIndex <= playingIndex && playingIndex < fromIndex) {
                        newPlayingIndex++
                    }
                } else {
                    newPlayingIndex = toIndex
                }
            }
            val item = playItems.removeAt(fromIndex)
            item.queueOrder = position
            playItems.add(toIndex, item)
            out.recordChange(item, DbOut.Op.MODIFY)
            if (newPlayingIndex != playingIndex) {
                playingIndex = newPlayingIndex
                out.complete = true
            }
            saveChanges(out)
        }
    }

    fun advance(direction: Direction, shuffle: Boolean, repeat: Boolean, ignoreRepeat: Boolean)
            : TrackUpdate.Action {
        // An empty list returns IGNORE without writing anything.
        if (playItems.isEmpty()) {
            return TrackUpdate.Action.IGNORE
        } else {
            val out = DbOut()
            val action = selectNext(direction, shuffle, repeat, ignoreRepeat, out)
            saveChanges(out)
            return action
        }
    }

    /**
     * Compares the persisted fields, the items, the playing position and the random and history
     * state; dao and downloadQueue take no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Playlist

        if (playlistId != other.playlistId) return false
        if (active != other.active) return false
        if (date != other.date) return false
        if (name != other.name) return false
        if (playingItemId != other.playingItemId) return false
        if (lastItemId != other.lastItemId) return false
        if (playItems != other.playItems) return false
        if (playingIndex != other.playingIndex) return false
        if (playRandom != other.playRandom) return false
        if (playHistory != other.playHistory) return false

        return true
    }

    override fun hashCode(): Int {
        var result = playlistId.hashCode()
        result = 31 * result + active.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + playingItemId.hashCode()
        result = 31 * result + lastItemId.hashCode()
        result = 31 * result + playItems.hashCode()
        result = 31 * result + playingIndex
        result = 31 * result + playRandom.hashCode()
        result = 31 * result + playHistory.hashCode()
        return result
    }


    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("playlistId: " + playlistId + ", ")
        sb.append("playingIndex: " + playingIndex + ", ")
        sb.append("playingItemId: " + playingItemId + ", ")
        sb.append("playItems: {")
        var i = 0
        val n = playItems.size
        while (i < n) {
            sb.append(playItems[i].id.toString() + " ")
            i++
        }
        sb.append("}, ")
                .append("playRandom: " + playRandom + ", ")
                .append("playHistory: " + playHistory)
        return sb.toString()
    }

    /**
     * Indexes are removed in descending order so each removal leaves the smaller indexes still
     * valid. newPosition drops by one for every removed index at or before it. For example, with
     * playing index 3 and indexes [1,3], it ends at 1, the item before the deleted one. The
     * forward advance then lands on the item that followed it.
     */
    fun removeIndexes(indexes: List<Int>, shuffle: Boolean, repeat: Boolean)
            : TrackUpdate.Action {
        var action= TrackUpdate.Action.IGNORE
        if (playItems.isEmpty()) {
            return action
        } else {
            var newPosition = playingIndex
            val removeItems = mutableListOf<PlayItem>()
            val out = DbOut()

            // Out-of-range indexes are dropped silently.
            val filteredIndexes =indexes.filter {
                it >= 0 && it < playItems.size
            }
            var deletedPlaying = false
            for (removeIndex in filteredIndexes.sortedDescending()) {
                val item = playItems[removeIndex]
                playItems.removeAt(removeIndex)
                removeItems.add(item)
                if (newPosition >= removeIndex) {
                    if (newPosition == removeIndex){
                        deletedPlaying = true
                    }
                    newPosition--
                }
            }
            out.recordChanges(removeItems, DbOut.Op.DELETE)
            // Removed items are cleared from the random pool, history and download queue so none
            // of them hands out a deleted item.
            playRandom.removeFromRandom(removeItems, out)
            playHistory.removeFromHistory(removeItems, out)
            downloadQueue.removeItems(removeItems)
            if (newPosition != playingIndex) {
                moveToIndex(newPosition, out)
                if (deletedPlaying) {
                    // With the playing item deleted, playback moves forward from the item before
                    // it. Passing false for ignoreRepeat means stop and wrap follow the repeat
                    // setting.
                    action = selectNext(Direction.FWD, shuffle, repeat, false, out)
                }
            }
            saveChanges(out)
            return action
        }
    }

    /**
     * Sets -1 on every track; SmbTrack treats that as unknown and reloads its size on the next
     * getSize(true).
     */
    fun resetCachedSizes() {
        for (i in playItems.indices) {
            playItems[i].track.setSize(-1)
        }
    }

    fun setActive(active:Boolean) {
        this.active = active
    }

}
