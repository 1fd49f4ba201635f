/*
 * Holds one flat row of the play-item join and turns it into the domain PlayItem. The SMB and
 * local track columns sit side by side in the row, so their fields are nullable. The type field
 * decides which set of columns is read, and any column that kind needs must be non-null or the
 * conversion throws.
 */
package app.playback.model

import app.playlist.LocalTrack
import app.playlist.PlayItem
import app.playlist.SmbTrack
import app.playlist.Track
import com.dalteno.sambaplayer.play.model.TrackType

data class BulkPlayItem(
    val localTrackId: Long,
    val filePath: String?,
    val smbTrackId: Long,
    val user: String?,
    val pass: String?,
    val path: String?,
    val hostName: String?,
    val ip: String?,
    val trackId: Long,
    val name: String,
    val type: TrackType,
    val size: Long,
    val playItemId: Long,
    val position: Double,
    val randomPosition: Double,
    val inRandom: Boolean,
    val historyPosition: Double,
    val inHistory: Boolean,
) {

    /**
     * The playlistId is passed in because this row object keeps no playlist id of its own.
     */
    fun toPlayItem(playlistId: Long): PlayItem {

        val track: Track = when (type) {
            // For SMB, user and pass may stay null, but a null path, hostName or ip throws
            // IllegalArgumentException instead of building a partial track.
            TrackType.SMB -> SmbTrack(
                rowId = smbTrackId,
                trackId = trackId,
                playItemId = playItemId,
                name = name,
                type = type,
                fileSize = size,
                username = user,
                password = pass,
                path = path ?: throw IllegalArgumentException("Read invalid SmbTrack."),
                hostName = hostName ?: throw IllegalArgumentException("Read invalid SmbTrack."),
                ip = ip ?: throw IllegalArgumentException("Read invalid SmbTrack."),
            )
            // For LOCAL only filePath is required; any SMB columns in the row are ignored.
            TrackType.LOCAL -> LocalTrack(
                dbRowId = localTrackId,
                trackId = trackId,
                playItemId = playItemId,
                name = name,
                type = type,
                size = size,
                filePath = filePath ?: throw IllegalArgumentException("Read invalid LocalTrack."),
            )
        }

        // downloadOrder is always 0 here, because the row carries no such column.
        return PlayItem(
            id = playItemId,
            playlistId = playlistId,
            queueOrder = position,
            randomOrder = randomPosition,
            isInRandomSet = inRandom,
            historyOrder = historyPosition,
            isInHistory = inHistory,
            downloadOrder = 0L,
            track = track
        )
    }

}
