/*
 * Copies one play item's remote SMB file into its local cache path, resuming from any bytes
 * already cached. cacheItem prepares the local file and reads its current length. If that length
 * already reaches the track's size, it succeeds without network. Otherwise it opens the remote
 * file, checks its size, appends the missing bytes and records the resulting length on the track.
 */
package com.dalteno.sambaplayer.cache

import com.dalteno.sambaplayer.browse.network.SmbFileFactory
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import jcifs.smb.SmbFile
import jcifs.smb.SmbFileInputStream
import logging.AppLog
import app.playlist.PlayItem
import app.playlist.SmbTrack

class ItemCacher(private val cacheDownloader: CacheDownloader) {

    /**
     * Returns start plus the bytes appended, or -1 when either stream cannot be opened, a copy
     * error occurs or downloading is switched off mid-transfer.
     */
    private fun copyToFile(smbFile: SmbFile, cacheFile: File, start: Long, end: Long): Long {

        val buffer = ByteArray(16 * 1024)
        // Counting from start makes the result the full local file length, not just this session's
        // bytes.
        var totalCopied = start
        var copiedPart: Int

        AppLog.debug("Copy from " + start + " to " + end)

        // Open smbfile
        var inputStream: SmbFileInputStream? = null
        try {
            inputStream = SmbFileInputStream(smbFile)
        } catch (e: IOException) {
            AppLog.error("Error opening SMB File! " + e.message)
            return -1
        }

        // Open file
        var outputStream: FileOutputStream? = null
        try {
            // Append mode keeps the bytes from earlier attempts, matching the skip on the input
            // below.
            outputStream = FileOutputStream(cacheFile, true)
        } catch (e: FileNotFoundException) {
            AppLog.error("Error creating output stream of file: " + e.message)
            closeSafely(inputStream)
            return -1
        }

        //Start copying
        try {
            // Skipping the already cached prefix resumes the transfer, e.g. a 3000-byte partial
            // file skips 3000 remote bytes and appends from there.
            inputStream!!.skip(start)
            do {
                // Checked before every 16 KiB read, so disabling downloads stops the copy within
                // one buffer; bytes already written stay in the file.
                if (!cacheDownloader.isDownloadEnabled) {
                    AppLog.error("Download operation interrupted!")
                    totalCopied = -1
                    break
                }
                copiedPart = inputStream.read(buffer, 0, buffer.size)
                if (copiedPart > 0) {
                    outputStream!!.write(buffer, 0, copiedPart)
                    totalCopied += copiedPart
                }
            } while (copiedPart > 0)
        } catch (e: IOException) {
            totalCopied = -1
            AppLog.error("Copy error: " + e.message)
        } finally {
            closeSafely(inputStream)
            closeSafely(outputStream)
        }

        return totalCopied
    }

    private fun ensureParentDir(cacheFile: File): Boolean {
        val cacheDirName = cacheFile.parent ?: run {
            AppLog.error("Cache Dir name null!")
            return false
        }

        val cacheDir = File(cacheDirName)
        if (!cacheDir.isDirectory) {
            if (cacheDir.exists()) {
                AppLog.warning("Cache dir error (not a dir), deleting...")
                cacheDir.delete()
            }
            AppLog.debug("Creating dir for file...")
            cacheDir.mkdirs()
        }

        return true
    }

    /**
     * Returns the existing cached length, 0 for a new or replaced file, or -1 when the parent
     * directory is missing or the file cannot be created.
     */
    private fun prepareCacheFile(file: File): Long {
        // Start computation of size of needed
        var cacheSize: Long
        if (file.exists()) {
            if (file.isFile) {
                cacheSize = file.length()
                AppLog.debug("Existing file size: $cacheSize")
            } else {
                AppLog.warning("Cache file error (not a file), deleting!")
                file.delete()
                cacheSize = 0
            }
        } else {
            AppLog.debug("New cache file needed...")
            cacheSize = if (ensureParentDir(file)) 0 else -1
        }

        // An existing empty file also takes this branch; creating a file that already exists
        // leaves it in place.
        if (cacheSize == 0L) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                AppLog.error("Error creating file: " + e.message)
                return -1L
            }
        }
        return cacheSize
    }

    /**
     * Returns the remote length, or -1 when the path is missing, is not a plain file, or the SMB
     * query throws.
     */
    private fun fetchRemoteSize(smbFile: SmbFile): Long {
        var smbFileSize: Long = -1
        // Guard the smbFile size
        try {
            if (!smbFile.exists()) {
                AppLog.error("SmbFile doesn't exist!")
            } else if (!smbFile.isFile()) {
                AppLog.error("SmbFile is not a file!")
            } else {
                smbFileSize = smbFile.length()
                AppLog.debug("SmbFile Size: $smbFileSize")
                if (smbFileSize < 0) {
                    AppLog.error("SmbFile size Error!")
                }
            }
        } catch (e: IOException) {
            AppLog.error("SmbFile Error: " + e.message)
        }
        return smbFileSize
    }

    /**
     * The fully cached check comes before any network check, so a complete file succeeds offline;
     * an item size of 0 with a fresh file also returns true at once.
     */
    fun cacheItem(item: PlayItem): Boolean {
        val cachePath = item.track.getCachePath() ?: return false.also {
            AppLog.error("Cache Path is null!")
        }
        AppLog.debug("Cache Path: $cachePath")

        val itemSize = item.track.fileSize
        AppLog.debug("Target Size: $itemSize")
        val cacheFile = File(cachePath)
        val cacheSize = prepareCacheFile(cacheFile)

        // Guard the cacheFile size
        return when {
            cacheSize >= itemSize -> true.also { AppLog.debug("Youppy, fully cached! Size: $cacheSize") }
            cacheSize < 0 -> false.also { AppLog.error("Cache file error (Size: $cacheSize)!") }
            else -> { // Check if transfer is possible
                // If we are here, cacheSize is well positioned.
                AppLog.debug("Needs download, existing size: $cacheSize")
                when {
                    !cacheDownloader.isNetworkConnected -> false.also { AppLog.error("Network not connected for Downloading!") }
                    else -> {
                        val requestFile = try {
                            // Only SmbTrack items can be fetched; any other track type yields null
                            // and the method returns false.
                            item.track.takeIf { it is SmbTrack }?.run {
                                SmbFileFactory.createFromTrack(item.track as SmbTrack)
                            }
                        } catch (e: IOException) {
                            AppLog.exception(e)
                            return false
                        } ?: return false

                        val smbFileSize = fetchRemoteSize(requestFile)
                        AppLog.debug("SMB File Size: $smbFileSize")

                        // The remote size only gates the copy; success is still judged against the
                        // track's own fileSize.
                        val finalSize = if (smbFileSize >= 0) {
                            copyToFile(requestFile, cacheFile, cacheSize, smbFileSize)
                        } else {
                            AppLog.error("SMB File Size error!")
                            return false
                        }
                        AppLog.info("Cache file final size: $finalSize")

                        // The length is recorded and announced even when the transfer failed or
                        // stopped short.
                        item.track.setSize(finalSize)
                        cacheDownloader.pendingItems.onNext(item)
                        // E.g. target 10000, existing 3000, 7000 copied gives 10000 and true; an
                        // interrupted copy gives -1 and false.
                        return (finalSize >= itemSize).also { if (!it) AppLog.error("Cached is less than target size!") }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * A failed close is logged and ignored, so cleanup never replaces the copy's result.
         */
        private fun closeSafely(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (e: IOException) {
                AppLog.warning("Error closing stream $closeable !")
            }
        }
    }
}
