/*
 * Room data access for playlists and their play items, whose tracks are split between a base track
 * table and an SMB or local table. Reads go through one joined query that returns flat
 * BulkPlayItem rows, while writes are per-table inserts, updates and deletes. The list methods
 * pass this DAO to each PlayItem's own insert, update or delete.
 */
package app.playback.model

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import app.playlist.PlayItem

@Dao
abstract class PlayItemDao {

    //Play items
    @Transaction
    @Query("SELECT $PLAYITEM_TABLE_NAME.*,$SMBTRACK_TABLE_NAME.*,$TRACK_TABLE_NAME.*,$LOCALTRACK_TABLE_NAME.* FROM $PLAYITEM_TABLE_NAME" +
            " LEFT JOIN $TRACK_TABLE_NAME ON $PLAYITEM_TABLE_NAME.$PLAYITEM_ID = $TRACK_TABLE_NAME.$PLAYITEM_ID" +
            " LEFT JOIN $SMBTRACK_TABLE_NAME ON $SMBTRACK_TABLE_NAME.$TRACK_ID = $TRACK_TABLE_NAME.$TRACK_ID" +
            " LEFT JOIN $LOCALTRACK_TABLE_NAME ON $LOCALTRACK_TABLE_NAME.$TRACK_ID = $TRACK_TABLE_NAME.$TRACK_ID" +
            " WHERE $PLAYLIST_ID = :playlistId")
    /**
     * The LEFT JOINs keep a row even when its SMB or local side is missing. That side's columns
     * then come back null, for BulkPlayItem.toPlayItem to check.
     */
    abstract fun getAllBulkPlayItems(playlistId: Long) :List<BulkPlayItem>

    @Insert
    abstract fun insertPlayItem(playItem: PlayItemEntry) :Long

    @Insert
    abstract fun insertTrack(track: TrackEntry) :Long

    @Insert
    abstract fun insertSmbTrack(smbTrack: SmbTrackEntry) :Long

    @Insert
    abstract fun insertLocalTrack(localTrack: LocalTrackEntry) :Long

    @Update(onConflict = REPLACE)
    abstract fun updatePlayItem(playItem: PlayItemEntry)

    @Delete
    abstract fun deletePlayItem(playItem: PlayItemEntry)

    //Playlists
    @Insert
    abstract fun insertPlaylist(playlist: PlaylistEntry) :Long

    @Update(onConflict = REPLACE)
    abstract fun updatePlaylist(playlist: PlaylistEntry)

    /**
     * Any nonzero IS_ACTIVE counts as active. Returns null when no playlist is active, and with
     * several active, LIMIT 1 without ORDER BY leaves open which one comes back.
     */
    @Query("SELECT * FROM $PLAYLIST_TABLE_NAME WHERE $IS_ACTIVE != 0 LIMIT 1")
    abstract fun getActivePlaylist() :PlaylistEntry?

    //Manipulate list of PlayItems
    open fun insertPlayItems(playItems: List<PlayItem>) {
        playItems.forEach { it.insert(this) }
    }

    open fun updatePlayItems(playItems: List<PlayItem>) {
        playItems.forEach { it.update(this) }
    }

    open fun deletePlayItems(playItems: Collection<PlayItem>) {
        playItems.forEach { it.delete(this) }
    }

}
