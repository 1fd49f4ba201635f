/*
 * Converts bookmarks between the app's Bookmark form and the BulkBookmark rows kept in the
 * database. An SMB bookmark is written with server info and no local path, and a local one with a
 * local path and no server info. Reading a row back picks the subtype by which of those two is
 * present.
 */
package com.dalteno.sambaplayer.browse.bookmarks

import bookmark.BookmarkName
import bookmark.BulkBookmark
import bookmark.LocalPath
import bookmark.ServerInfo
import app.bookmarks.Bookmark

object BookmarkMapper {

    fun fromBulkBookmark(bulkBookmark: BulkBookmark): Bookmark {
        val serverInfo = bulkBookmark.serverInfo
        val localPath = bulkBookmark.localPath

        // Server info is checked first, so a row holding both server info and a local path becomes
        // an SMB bookmark. A row with neither throws.
        return when {
            serverInfo != null -> {
                Bookmark.Smb(
                    bookmarkId = bulkBookmark.bookmarkId,
                    name = bulkBookmark.name.name,
                    hostName = serverInfo.hostName,
                    hostIp = serverInfo.hostIp,
                    smbPath = serverInfo.smbPath,
                    user = serverInfo.user,
                    password = serverInfo.pass
                )
            }
            localPath != null -> {
                Bookmark.Local(
                    bookmarkId = bulkBookmark.bookmarkId,
                    name = bulkBookmark.name.name,
                    localPath = localPath.path
                )
            }
            else -> throw IllegalArgumentException("Invalid Bookmark loaded from DB.")
        }
    }

    fun toBulkBookmark(bookmark: Bookmark): BulkBookmark {
        // The when has no else branch, so the compiler requires these two cases to cover every
        // Bookmark. The field that does not apply is always stored as null.
        return when (bookmark) {
            is Bookmark.Local -> {
                BulkBookmark(
                    bookmarkId = bookmark.bookmarkId,
                    name = BookmarkName(name = bookmark.name),
                    serverInfo = null,
                    localPath = LocalPath(path = bookmark.localPath)
                )
            }
            is Bookmark.Smb -> {
                BulkBookmark(
                    bookmarkId = bookmark.bookmarkId,
                    name = BookmarkName(name = bookmark.name),
                    serverInfo = ServerInfo(
                        hostName = bookmark.hostName,
                        hostIp = bookmark.hostIp,
                        smbPath = bookmark.smbPath,
                        user = bookmark.user,
                        pass = bookmark.password
                    ),
                    localPath = null
                )
            }
        }
    }

}
