/*
 * Room table for tracks on SMB network shares, holding an optional user and pass plus the required
 * path, hostName and ip. Each row hangs off a TrackEntry by trackId, cascades on delete and
 * update, and has an index for the join.
 */
package app.playback.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = SMBTRACK_TABLE_NAME,
    foreignKeys = [ForeignKey(
        entity = TrackEntry::class,
        parentColumns = [TRACK_ID],
        childColumns = [TRACK_ID],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )],
    indices = [Index("trackId")]
)
data class SmbTrackEntry(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = SMBTRACK_ID) val smbTrackId: Long,
    @ColumnInfo(name = TRACK_ID) val trackId: Long,
    @ColumnInfo(name = USER) val user: String?,
    @ColumnInfo(name = PASS) val pass: String?,
    @ColumnInfo(name = SMB_PATH) val path: String,
    @ColumnInfo(name = HOSTNAME) val hostName: String,
    @ColumnInfo(name = IP) val ip: String,
)
