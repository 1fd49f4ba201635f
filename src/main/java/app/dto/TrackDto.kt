package app.dto

import app.playlist.LocalTrack
import app.playlist.SmbTrack
import com.dalteno.sambaplayer.play.model.Track
import com.dalteno.sambaplayer.play.model.TrackType
import logging.AppLog
import t5.c_2

data class TrackDto(
    @c_2("trackId")     val trackId: Long,
    @c_2("playItemId")  val playItemId: Long,
    @c_2("name")        val name: String,
    @c_2("size")        val size: Long,
    @c_2("local") var   local: LocalDto?,
    @c_2("smb")   var   smb: SmbDto?
) {
    data class LocalDto(
        @c_2("localTrackId") val localTrackId: Long,
        @c_2("filePath") val filePath: String)
    data class SmbDto(
        @c_2("smbTrackId") val smbTrackId: Long,
        @c_2("user")    val user:       String?,
        @c_2("pass")    val pass:       String?,
        @c_2("path")    val path:       String,
        @c_2("hostName") val hostName:  String,
        @c_2("ip")      val ip:         String,
    )

    /**
     * Local wins: with both local and smb set, a LocalTrack is built and smb is ignored. With
     * neither set, a warning is logged and null returned.
     */
    fun toTrack(): Track? {
        if (local == null) {
            if (smb != null) return SmbTrack(
                smb!!.smbTrackId, trackId, playItemId,
                name, TrackType.SMB, size,
                smb!!.user, smb!!.pass, smb!!.path,
                smb!!.hostName, smb!!.ip)
        }
        else return LocalTrack(
            local!!.localTrackId, trackId, playItemId,
            name, TrackType.LOCAL, size, local!!.filePath)

        AppLog.warn("Invalid Track. Returning null.")
        return null
    }
}
