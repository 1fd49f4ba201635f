package com.dalteno.sambaplayer.browse.bookmarks

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import bookmark.BookmarkDao
import bookmark.BulkBookmark
import g7.b_2
import h7.e_2
import app.bookmarks.Bookmark
import n7.a_2
import java.util.concurrent.Executors

/**
 * Repository to access Bookmarks and the [BookmarkDao].
 */
class BookmarksRepo(private val bookmarksDao: BookmarkDao) {

    /**
     * All writes share this one executor, which is built over a single-thread pool.
     */
    private val executor = a_2.b(Executors.newSingleThreadExecutor())

    /**
     * Every write goes through here, so callers never touch the DAO on their own thread and never
     * wait for the result.
     */
    private fun runInBackground(block: () -> Any?) {
        e_2.l { block.invoke() }
            .w(executor)
            .p(b_2.c())
            .r()
    }

    /**
     * A null row maps to null, so a lookup with no match yields null instead of throwing.
     */
    private fun toBookmark(bulkBookmark: BulkBookmark?): Bookmark? =
        bulkBookmark?.let { BookmarkMapper.fromBulkBookmark(it) }

    private fun toBookmarks(list: List<BulkBookmark>?): List<Bookmark>? =
        list?.map { BookmarkMapper.fromBulkBookmark(it) }

    fun addBookmark(bookmark: Bookmark) = runInBackground {
        bookmarksDao.insert(BookmarkMapper.toBulkBookmark(bookmark))
    }

    fun changeBookmark(bookmark: Bookmark) = runInBackground {
        bookmarksDao.update(BookmarkMapper.toBulkBookmark(bookmark))
    }

    /**
     * Local bookmarks are matched by path, and SMB ones by host name, IP and share path together.
     * The id, name, address and location take no part in the lookup.
     */
    fun getBookmarkLiveData(bookmark: Bookmark): LiveData<Bookmark?> {
        val foundLiveData = when (bookmark) {
            is Bookmark.Local -> bookmarksDao.getLocalBookmark(bookmark.localPath)
            is Bookmark.Smb -> bookmarksDao.getSmbBookmark(
                bookmark.hostName,
                bookmark.hostIp,
                bookmark.smbPath
            )
        }
        return Transformations.map(foundLiveData) { toBookmark(it) }
    }

    fun getBookmarksLiveData(): LiveData<List<Bookmark>> =
        Transformations.map(bookmarksDao.loadBulkBookmarks()) { toBookmarks(it) }

    fun removeBookmark(bookmark: Bookmark) = runInBackground {
        bookmarksDao.delete(BookmarkMapper.toBulkBookmark(bookmark))
    }

    /**
     * The whole list is written in one call. After a drag, this holds the moved range with its
     * reassigned ids.
     */
    fun updateBookmarks(bookmarks: List<Bookmark>) = runInBackground {
        bookmarksDao.insertAll(bookmarks.map { BookmarkMapper.toBulkBookmark(it) })
    }

}
