/*
 * Lets Dagger obtain a BookmarkDao: get() pulls a BookmarksDatabase from its provider on each call
 * and hands it to provideDao.
 */
package com.dalteno.sambaplayer.browse.bookmarks;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import bookmark.BookmarkDao;

import com.dalteno.sambaplayer.browse.bookmarks.db.BookmarksDatabase;

public final class BookmarksDaoFactory implements Factory<BookmarkDao> {
    private final Provider<BookmarksDatabase> databaseProvider;

    public BookmarksDaoFactory(Provider<BookmarksDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static BookmarksDaoFactory create(Provider<BookmarksDatabase> databaseProvider) {
        return new BookmarksDaoFactory(databaseProvider);
    }

    /**
     * The DAO comes from BookmarksModule.INSTANCE for the given database, not from this factory.
     */
    public static BookmarkDao provideDao(BookmarksDatabase database) {
        // checkNotNullFromProvides throws a NullPointerException rather than letting a null DAO
        // reach the code that injects it.
        return Preconditions.checkNotNullFromProvides(BookmarksModule.INSTANCE.provideBookmarkDao(database));
    }

    @Override
    public BookmarkDao get() {
        return provideDao(databaseProvider.get());
    }
}
