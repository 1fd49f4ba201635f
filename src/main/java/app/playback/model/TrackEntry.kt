/*
 * Room table for the base track shared by both kinds, holding its name, type, size and owning play
 * item. Its trackId is the parent key for SmbTrackEntry and LocalTrackEntry rows, so deleting the
 * play item cascades here and on to them.
 */
package app.playback.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalteno.sambaplayer.play.model.TrackType

@Entity(
    tableName = TRACK_TABLE_NAME,
    foreignKeys = [ForeignKey(
        entity = PlayItemEntry::class,
        parentColumns = [PLAYITEM_ID],
        childColumns = [PLAYITEM_ID],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )],
    indices = [Index("playItemId")]
)
data class TrackEntry(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = TRACK_ID) val trackId: Long,
    @ColumnInfo(name = PLAYITEM_ID) val playItemId: Long,
    @ColumnInfo(name = NAME) val name: String,
    @ColumnInfo(name = TYPE) val type: TrackType,
    @ColumnInfo(name = SIZE) val size: Long,
)
