/*
 * Carries a track between storage and JSON through Gson field names. The common fields sit at the
 * top level, with a local or an SMB part beside them, and toTrack turns the DTO back into the
 * matching Track subclass.
 */
package app.dto

import app.playlist.LocalTrack
import app.playlist.SmbTrack
import app.playlist.Track
import com.dalteno.sambaplayer.play.model.TrackType
import logging.AppLog
import com.google.gson.annotations.SerializedName

/**
 * local and smb are var so that a subclass's toInfo can attach its own part after the base fields
 * are built.
 */
data class TrackDto(
    @SerializedName("trackId")     val trackId: Long,
    @SerializedName("playItemId")  val playItemId: Long,
    @SerializedName("name")        val name: String,
    @SerializedName("size")        val size: Long,
    @SerializedName("local") var   local: LocalDto?,
    @SerializedName("smb")   var   smb: SmbDto?
) {
    data class LocalDto(
        @SerializedName("localTrackId") val localTrackId: Long,
        @SerializedName("filePath") val filePath: String)
    data class SmbDto(
        @SerializedName("smbTrackId") val smbTrackId: Long,
        @SerializedName("user")    val user:       String?,
        @SerializedName("pass")    val pass:       String?,
        @SerializedName("path")    val path:       String,
        @SerializedName("hostName") val hostName:  String,
        @SerializedName("ip")      val ip:         String,
    )

    /**
     * A non-null local part wins even when smb is also set, and with neither set a warning is
     * logged and null returned. The !! reads are needed because var properties cannot be
     * smart-cast.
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
