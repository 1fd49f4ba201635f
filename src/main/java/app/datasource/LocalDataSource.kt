/*
 * Wraps a local track as a data source whose path is its file path and that never serves.
 */
package app.datasource

import app.playlist.LocalTrack
import logging.AppLog

internal class LocalDataSource(localTrack: LocalTrack) : DataSource() {
    init {
        AppLog.info("DataSource from local file: %s", localTrack.filePath)
        init(localTrack.filePath)
    }

    override val isServing: Boolean
        get() = false
}
