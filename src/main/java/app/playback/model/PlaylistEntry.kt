/*
 * Room table for playlists, holding an active flag, a creation Date, an optional name, and the ids
 * of the playing item and the history pointer.
 */
package app.playback.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = PLAYLIST_TABLE_NAME)
data class PlaylistEntry(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = PLAYLIST_ID) val playlistId: Long,
    @ColumnInfo(name = IS_ACTIVE) val active: Boolean,
    @ColumnInfo(name = CREATED_AT) val date: Date,
    @ColumnInfo(name = NAME) val name: String?,
    @ColumnInfo(name = PLAYING_ITEM_ID) val playingItemId: Long,
    @ColumnInfo(name = HISTORY_POINTER_ID) val historyPointerId: Long
)
