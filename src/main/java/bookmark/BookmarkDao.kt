/*
 * Declares the writes and reads on BulkBookmark rows; every read returns LiveData, and the two
 * single-row lookups carry a nullable bookmark.
 */
package bookmark

import androidx.lifecycle.LiveData

/**
 * DAO of the BulkBookmark table; BulkBookmarkDao implements it.
 */
abstract class BookmarkDao {
    abstract fun insert(bookmark: BulkBookmark)
    abstract fun delete(bookmark: BulkBookmark)
    abstract fun update(bookmark: BulkBookmark)
    abstract fun updateAll(bookmarks: List<BulkBookmark>)
    abstract fun getByLocalPath(localPath: String): LiveData<BulkBookmark?>
    abstract fun getByHostAndPath(hostName: String, hostIp: String, smbPath: String): LiveData<BulkBookmark?>
    abstract fun getAll(): LiveData<List<BulkBookmark>>
}
