/*
 * Room table for a play item's place in a playlist: its queue position, its position and
 * membership in the random set, and its position and membership in the history. Positions are
 * Doubles. Rows belong to a PlaylistEntry and are removed or re-keyed along with it.
 */
package app.playback.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = PLAYITEM_TABLE_NAME,
    foreignKeys = [
        ForeignKey(
            entity = PlaylistEntry::class,
            parentColumns = [PLAYLIST_ID],
            childColumns = [PLAYLIST_ID],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ],
    indices = [Index("playlistId")]
)
data class PlayItemEntry(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = PLAYITEM_ID) val playItemId: Long,
    @ColumnInfo(name = PLAYLIST_ID) val playlistId: Long,
    @ColumnInfo(name = POSITION) val position: Double,
    @ColumnInfo(name = RANDOM_POSITION) val randomPosition: Double,
    @ColumnInfo(name = IS_IN_RANDOM) val inRandom: Boolean,
    @ColumnInfo(name = HISTORY_POSITION) val historyPosition: Double,
    @ColumnInfo(name = IS_IN_HISTORY) val inHistory: Boolean,
)
