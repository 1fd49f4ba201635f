/*
 * Builds the Room bookmarks database and hands out its DAO.
 */
package com.dalteno.sambaplayer.browse.bookmarks

import android.content.Context
import androidx.room.Room
import bookmark.BookmarkDao
import com.dalteno.sambaplayer.browse.bookmarks.db.BookmarksDatabase

/**
 * Handles provision for [BookmarkDao] and app database.
 */
object BookmarksModule {

    fun provideBookmarkDao(bookmarksDatabase: BookmarksDatabase): BookmarkDao =
        bookmarksDatabase.bookmarkDao()

    fun provideDatabase(appContext: Context): BookmarksDatabase {
        // Each call builds a new database object. On a schema version change with no migration,
        // Room drops and recreates the tables, and the stored bookmarks are lost.
        return Room.databaseBuilder(appContext, BookmarksDatabase::class.java, "bookmarks_database")
            .fallbackToDestructiveMigration().build()
    }

}
