/*
 * Room database exposing the bookmark DAO; Room generates its implementation.
 */
package com.dalteno.sambaplayer.browse.bookmarks.db

import androidx.room.RoomDatabase
import bookmark.BookmarkDao

abstract class BookmarksDatabase : RoomDatabase() {
    abstract fun bookmarkDao(): BookmarkDao
}
