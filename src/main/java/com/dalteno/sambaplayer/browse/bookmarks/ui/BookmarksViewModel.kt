/*
 * Exposes the stored bookmarks and forwards deletes and reorders to the repository, which runs
 * them on its background thread.
 */
package com.dalteno.sambaplayer.browse.bookmarks.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dalteno.sambaplayer.browse.bookmarks.BookmarksRepo
import app.bookmarks.Bookmark

class BookmarksViewModel(private val bookmarksRepo: BookmarksRepo)
    : ViewModel() {

    /**
     * Fetched once when the ViewModel is created and shared by every observer.
     */
    val bookmarks: LiveData<List<Bookmark>> = bookmarksRepo.getBookmarksLiveData()

    fun removeBookmark(bookmark: Bookmark) = bookmarksRepo.removeBookmark(bookmark)

    fun updateBookmarks(bookmarks: List<Bookmark>) = bookmarksRepo.updateBookmarks(bookmarks)

}
