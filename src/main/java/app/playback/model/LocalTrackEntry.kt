/*
 * Room table for local-file tracks, one file path per row, each tied to a parent TrackEntry by
 * trackId. Deleting or re-keying that track cascades here, and the trackId index serves the join
 * in PlayItemDao.
 */
package app.playback.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = LOCALTRACK_TABLE_NAME,
    foreignKeys = [ForeignKey(
        entity = TrackEntry::class,
        parentColumns = [TRACK_ID],
        childColumns = [TRACK_ID],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )],
    indices = [Index("trackId")]
)
data class LocalTrackEntry(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = LOCALTRACK_ID) val localTrackId: Long,
    @ColumnInfo(name = TRACK_ID) var trackId: Long,
    @ColumnInfo(name = FILE_PATH) val filePath: String
)
