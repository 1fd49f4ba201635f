/*
 * Describes a track stored on an SMB share, reached through an SmbDataSource built from it. Saving
 * writes the base track row first and then an SMB row that references the new trackId. The local
 * cache copy lives under the host name and share path. Its size is read from that copy only when
 * asked and then kept.
 */
package app.playlist

import app.datasource.DataSource
import app.datasource.SmbDataSource
import app.dto.TrackDto
import app.playback.model.PlayItemDao
import app.playback.model.SmbTrackEntry
import com.dalteno.sambaplayer.CacheManager
import com.dalteno.sambaplayer.MediaUtils
import com.dalteno.sambaplayer.browse.network.UrlCredentialEncoder
import com.dalteno.sambaplayer.play.model.TrackType

/**
 * rowId is the SMB table row; trackId and playItemId come from the base class.
 */
class SmbTrack(var rowId: Long,
                trackId:Long,
                playItemId: Long,
                name: String,
                type: TrackType,
                fileSize: Long,
                val username: String?,
                val password: String?,
                val path: String,
                val hostName: String,
                val ip: String):
    Track(trackId, playItemId, name, type, fileSize) {
    /**
     * -1 means not yet known.
     */
    private var size: Long = -1

    /**
     * Builds an unsaved track with all ids 0 and type SMB; insert assigns the real ids.
     */
    constructor(
        name: String,
        fileSize: Long,
        username: String?,
        password: String?,
        path: String,
        hostName: String,
        ip: String
        ) : this(0, 0, 0, name, TrackType.SMB, fileSize, username,
        password, path, hostName, ip)

    override fun getHandler(): DataSource {
        return SmbDataSource(this)
    }

    /**
     * The base insert must run first because the SMB row stores the trackId it returns. Both ids
     * are overwritten with the values the dao assigns.
     */
    override fun insert(dao: PlayItemDao): Long {
        val trackId = super.insert(dao)
        rowId = dao.insertSmbTrack(
            SmbTrackEntry(
                0, trackId, username, password, path, hostName, ip
            )
        )
        return rowId
    }

    override fun getCachePath(): String {
        return CacheManager.getCachePath() + hostName + "/" + path
    }

    /**
     * With load false this never touches storage and may return -1.
     */
    override fun getSize(load: Boolean): Long {
        if (load && size == -1L) {
            size = MediaUtils.getFileSize(getCachePath())
        }

        return size
    }

    override fun setSize(size: Long): Boolean {
        this.size = size
        return true
    }

    /**
     * Produce the SMB URI of this track; the password is masked when [masked] is set.
     */
    fun getDisplayUri(masked: Boolean): String {
        var user = ""
        val up = if (!username.isNullOrEmpty()) {
            user = UrlCredentialEncoder.encodeUser(username)
            if (password.isNullOrEmpty()) user
            else "$user:${if (masked) "***" else UrlCredentialEncoder.encodePass(password)}"
        }
        else {user}
        val atSign = if (!username.isNullOrEmpty()) "@" else ""
        return "smb://$up$atSign$ip/$path"
    }

    override fun toInfo(): TrackDto {
        val dto = super.toInfo()
        dto.smb = TrackDto.SmbDto(rowId, username, password, path, hostName, ip)
        return dto
    }

    /**
     * The cached size is not compared, but the password is.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SmbTrack

        if (rowId != other.rowId) return false
        if (username != other.username) return false
        if (password != other.password) return false
        if (path != other.path) return false
        if (hostName != other.hostName) return false
        if (ip != other.ip) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + rowId.hashCode()
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + (password?.hashCode() ?: 0)
        result = 31 * result + path.hashCode()
        result = 31 * result + hostName.hashCode()
        result = 31 * result + ip.hashCode()
        return result
    }
}
