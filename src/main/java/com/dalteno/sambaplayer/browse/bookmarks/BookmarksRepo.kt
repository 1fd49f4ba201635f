/*
 * Wraps the bookmark DAO. Reads come back as LiveData mapped to Bookmark objects, and writes are
 * converted to rows and run off the main thread.
 */
package com.dalteno.sambaplayer.browse.bookmarks

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import bookmark.BookmarkDao
import bookmark.BulkBookmark
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import app.bookmarks.Bookmark
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * Repository to access Bookmarks and the [BookmarkDao].
 */
class BookmarksRepo(private val bookmarksDao: BookmarkDao) {

    /**
     * A single thread, so writes run one at a time in the order they are submitted.
     */
    private val executor = Schedulers.from(Executors.newSingleThreadExecutor())

    private fun runInBackground(block: () -> Any) {
        // The block runs on that thread and its result is not delivered anywhere. The caller
        // returns before the write finishes.
        Observable.fromCallable { block.invoke() }
            .subscribeOn(executor)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * A null row, meaning no match, stays null.
     */
    private fun toBookmark(bulkBookmark: BulkBookmark?): Bookmark? =
        bulkBookmark?.let { BookmarkMapper.fromBulkBookmark(it) }

    /**
     * Throws if any row has neither server info nor a local path.
     */
    private fun toBookmarks(list: List<BulkBookmark>): List<Bookmark> =
        list.map { BookmarkMapper.fromBulkBookmark(it) }

    fun addBookmark(bookmark: Bookmark) = runInBackground {
        bookmarksDao.insert(BookmarkMapper.toBulkBookmark(bookmark))
    }

    fun changeBookmark(bookmark: Bookmark) = runInBackground {
        bookmarksDao.update(BookmarkMapper.toBulkBookmark(bookmark))
    }

    /**
     * Local bookmarks are matched by path, and SMB ones by host name, IP and share path together.
     * The id, name, user and password take no part in the lookup.
     */
    fun getBookmarkLiveData(bookmark: Bookmark): LiveData<Bookmark?> {
        val foundLiveData = when (bookmark) {
            is Bookmark.Local -> bookmarksDao.getByLocalPath(bookmark.localPath)
            is Bookmark.Smb -> bookmarksDao.getByHostAndPath(
                bookmark.hostName,
                bookmark.hostIp,
                bookmark.smbPath
            )
        }
        // Each emission from the DAO is mapped again, so the caller keeps seeing changes to the
        // matched row.
        return foundLiveData.map { toBookmark(it) }
    }

    fun getBookmarksLiveData(): LiveData<List<Bookmark>> =
        bookmarksDao.getAll().map { toBookmarks(it) }

    fun removeBookmark(bookmark: Bookmark) = runInBackground {
        bookmarksDao.delete(BookmarkMapper.toBulkBookmark(bookmark))
    }

    fun updateBookmarks(bookmarks: List<Bookmark>) = runInBackground {
        // All the bookmarks are sent in one DAO call.
        bookmarksDao.updateAll(bookmarks.map { BookmarkMapper.toBulkBookmark(it) })
    }

}
