/*
 * Base for playable tracks. It holds the identifying fields, the initial metadata and the insert
 * into the track table. Subclasses supply the data source, the cache location and the size
 * handling. Equality and hashing use only the constructor fields.
 */
package app.playlist

import app.datasource.DataSource
import app.dto.TrackDto
import app.playback.model.PlayItemDao
import app.playback.model.TrackEntry
import com.dalteno.sambaplayer.play.model.TrackType
import com.dalteno.sambaplayer.player.engine.metadata.MetaInfo
import com.dalteno.sambaplayer.player.engine.metadata.TrackMetaData

abstract class Track(var trackId: Long, var playItemId: Long,
                     val name: String, val type: TrackType, val fileSize: Long) {
    /**
     * Starts unscanned, with the display title set to the track name.
     */
    var metadata = TrackMetaData(
            MetaInfo(
                    scanned = false,
                    title = name
            ))

    /**
     * Inserts with id 0 so the dao assigns one, then replaces trackId with it. playItemId must
     * already be set.
     */
    open fun insert(dao: PlayItemDao): Long {
        trackId = dao.insertTrack(
                TrackEntry (0, playItemId, name, type, fileSize))
        return trackId
    }

    abstract fun getHandler(): DataSource
    abstract fun getSize(load: Boolean): Long
    abstract fun setSize(size: Long): Boolean

    /**
     * Leaves the last two values null; SmbTrack fills in its own details after calling this.
     */
    open fun toInfo(): TrackDto {
      return TrackDto(trackId, playItemId, name, fileSize, null, null)
    }

    abstract fun getCachePath(): String?

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Track

        if (trackId != other.trackId) return false
        if (playItemId != other.playItemId) return false
        if (name != other.name) return false
        if (type != other.type) return false
        if (fileSize != other.fileSize) return false

        return true
    }

    override fun hashCode(): Int {
        var result: Int = trackId.hashCode()
        result = 31 * result + playItemId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + fileSize.hashCode()
        return result
    }


    override fun toString() = "{TrackId: $trackId Name: '$name'}"
}
