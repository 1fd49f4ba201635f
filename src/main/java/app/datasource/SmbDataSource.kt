package app.datasource

import app.playlist.SmbTrack
import com.dalteno.sambahttp.MediaServer
import logging.AppLog

internal class SmbDataSource(smbTrack: SmbTrack) : DataSource() {
    private var fileMediaServer: MediaServer? = null

    init {
        // Equal fileSize and cached size mark a fully cached file, which is played from its cache
        // path without starting a server.
        if (smbTrack.fileSize == smbTrack.getSize(true)) { //file is cached
            val path = smbTrack.getCachePath()
            AppLog.info("DataSource from cache: %s", path)
            init(path)
        } else {
            AppLog.info("DataSource from SMB: %s", smbTrack.getDisplayUri(true))
            fileMediaServer = MediaServer(smbTrack)
            val port = fileMediaServer!!.start()
            // A port of zero means the server did not start, so isServing reports false and the
            // path stays null.
            if (port == 0) {
                AppLog.error("Failed to start MediaFileServer!")
                fileMediaServer = null
            } else {
                init("http://localhost:$port")
            }
        }
    }

    override val isServing: Boolean
        get() = fileMediaServer != null

    /**
     * Also stops the server started in init, if there is one.
     */
    override fun reset() {
        super.reset()
        fileMediaServer?.stop()
        fileMediaServer = null
    }
}
