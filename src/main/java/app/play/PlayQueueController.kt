package app.play

import app.playback.RepeatShufflePrefs
import app.playback.model.PlayItemDao
import app.playlist.PlayItem
import app.playlist.Playlist
import app.playlist.Track

import com.dalteno.sambaplayer.play.model.Direction.BWD
import com.dalteno.sambaplayer.play.model.Direction.FWD
import com.dalteno.sambaplayer.play.model.TrackUpdate.Action

/**
 * Repository class providing access to an in-memory tracklist
 * described by a Playlist.
 */
class PlayQueueController(
    private val playPrefs: RepeatShufflePrefs,
    private val musicDao: PlayItemDao,
    private val playRandomGen: RandomSource,
) {

    /**
     * Null until rebuildPlayer or createPlayer runs. Until then, every queue call is a no-op
     * returning null, IGNORE, 0 or -1.
     */
    private var player: Playlist? = null

    // Add new / append tracks to the playing queue
    fun appendTracks(newTracks: List<Track>) = player?.appendTracks(newTracks)

    // Insert tracks to play immediately after the current one
    fun insertTracks(newTracks: List<Track>) = player?.insertNext(newTracks)

    // Advance to next track - returns the action necessary to move to next track
    fun nextAction(): Action {
        // The last argument is false for an automatic advance, unlike the user-forced calls below,
        // which pass true.
        return player?.advance(FWD, isShuffle(), isRepeat(), false) ?: Action.IGNORE
    }

    // Empty the download queue
    fun clearDownloadQueue() { player?.clearDownloadQueue() }

    // Skip to specific index in the playing queue
    fun skipToIndex(index: Int) { player?.playIndex(index) }

    // Queue every track for download
    fun queueAllForDownload() { player?.queueAllForDownload() }

    // Return download queue size
    fun downloadQueueSize() = player?.downloadQueueSize() ?: 0

    // Take the next item off the download queue
    val nextDownloadItem: PlayItem?
        get() = player?.pollDownloadQueue()

    // Return playing track index, or -1 without a player
    val currentIndex: Int
        get() = player?.playingIndex ?: -1

    // Return all tracks in the playing queue
    fun queueItems(): List<PlayItem>? {
        return player?.playItems
    }

    // Return current track
    fun currentTrack(): Track? {
        val items = queueItems()
        val current = currentIndex
        // -1 means there is no player. Any other index must lie within items, or the lookup
        // throws.
        if (currentIndex != -1 && items != null)
            return items[current].track
        else
            return null
    }

    // Check whether shuffle mode is enabled
    fun isShuffle() = playPrefs.isShuffle

    // Check whether repeat mode is enabled
    fun isRepeat() = playPrefs.isRepeat

    // Reload the player from the active playlist in the database
    fun rebuildPlayer(): Playlist? {
        // Cleared first, so with no active playlist in the database the result is null rather than
        // the previous player.
        player = null
        val playList = musicDao.getActivePlaylist()
        playList?.also { play ->
            val tracks = musicDao.getAllBulkPlayItems(play.playlistId)
            val items = ArrayList<PlayItem>()
            // A null track list gives an empty Playlist rather than no player.
            tracks?.forEach { line ->
                items.add(line.toPlayItem(play.playlistId))
            }
            player = Playlist(
                play.playlistId, play.active, play.date, play.name,
                play.playingItemId, play.historyPointerId, items, musicDao, playRandomGen
            )
        }
        return player
    }

    // Move a track in the playing queue
    fun moveTrack(fromPos: Int, toPos: Int) { player?.moveItem(fromPos, toPos) }

    // Start new playlist after updating the current one
    fun createPlayer(): Playlist {
        // The outgoing playlist is saved as inactive before it is replaced.
        player?.apply {
            setActive(false)
            updatePlaylist()
        }
        // player is assigned only after insertPlaylist returns, so if the insert throws, the
        // previous player stays in place.
        Playlist(dao = musicDao, playRandomGen = playRandomGen).let {
            it.setActive(true)
            it.insertPlaylist()
            player = it
            return it
        }
    }

    /************************************* Control Operations ************************************/

    // Advance to the next track on user request
    fun forceNextAction(): Action {
        return player?.advance(FWD, isShuffle(), isRepeat(), true) ?: Action.IGNORE
    }

    // Skip to the previous track on user request
    fun previousAction(): Action {
        return player?.advance(BWD, isShuffle(), isRepeat(), true) ?: Action.IGNORE
    }

    // Remove one or more tracks from the playing queue
    fun removeTracks(indexes: List<Int>): Action {
        // With no player, nothing is removed and IGNORE is returned.
        return player?.removeIndexes(indexes, isShuffle(), isRepeat()) ?: Action.IGNORE
    }

    // Mark the cached sizes of the current playlist's tracks unknown
    fun resetCachedSizes() { player?.resetCachedSizes() }

    fun setShuffle(enabled: Boolean) {
        playPrefs.isShuffle = enabled
    }

    fun setRepeat(enabled: Boolean) {
        playPrefs.isRepeat = enabled
    }
}
