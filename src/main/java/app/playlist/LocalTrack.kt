/*
 * Represents a track stored as a local file, adding a file path and its own database row id to the
 * base Track. It writes that extra row on insert and puts both values into the local part of its
 * TrackDto.
 */
package app.playlist

import app.datasource.DataSource
import app.datasource.LocalDataSource
import app.dto.TrackDto
import app.playback.model.LocalTrackEntry
import app.playback.model.PlayItemDao
import com.dalteno.sambaplayer.play.model.TrackType

class LocalTrack(
    private var dbRowId: Long,
    trackId: Long, playItemId: Long,
    name: String, type: TrackType, size: Long,
    val filePath: String): Track(trackId, playItemId, name, type, size) {

    /**
     * Builds a track not yet stored, with all ids zero; insert fills them in.
     */
    constructor(name: String, size: Long, filePath: String)
        : this(0, 0, 0, name, TrackType.LOCAL, size, filePath)

    override fun getHandler(): DataSource = LocalDataSource(this)
    val rowId get() = dbRowId
    override fun getCachePath(): String? = null

    /**
     * The base insert runs first so that its returned id can key the LocalTrackEntry; the new row
     * id is then kept and returned.
     */
    override fun insert(dao: PlayItemDao): Long {
        val id = super.insert(dao)
        dbRowId = dao.insertLocalTrack(LocalTrackEntry(0, id, filePath))
        return dbRowId
    }

    /**
     * getSize answers with fileSize; setSize never stores anything and returns false.
     */
    override fun getSize(load: Boolean) = fileSize
    override fun setSize(size: Long) = false

    override fun toInfo(): TrackDto {
        val info = super.toInfo()
        info.local = TrackDto.LocalDto(dbRowId, filePath)
        return info
    }

    /**
     * dbRowId takes part in equality, so the same file compares unequal before and after insert.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as LocalTrack

        if (dbRowId != other.dbRowId) return false
        if (filePath != other.filePath) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + dbRowId.hashCode()
        result = 31 * result + filePath.hashCode()
        return result
    }
}
