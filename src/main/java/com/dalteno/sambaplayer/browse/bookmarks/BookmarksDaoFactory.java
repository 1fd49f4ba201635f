package com.dalteno.sambaplayer.browse.bookmarks;

import bookmark.BookmarkDao;

import com.dalteno.sambaplayer.browse.bookmarks.db.BookmarksDatabase;

public final class BookmarksDaoFactory implements e7.b_2<BookmarkDao> {
    private final o7.a_2<BookmarksDatabase> databaseProvider;

    public BookmarksDaoFactory(o7.a_2<BookmarksDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static BookmarksDaoFactory create(o7.a_2<BookmarksDatabase> databaseProvider) {
        return new BookmarksDaoFactory(databaseProvider);
    }

    /**
     * The DAO comes from BookmarksModule.Companion for the given database, not from this factory.
     */
    public static BookmarkDao provideDao(BookmarksDatabase database) {
        return e7.d_2.c(BookmarksModule.Companion.provideBookmarkDao(database));
    }

    @Override
    public BookmarkDao get() {
        return provideDao(databaseProvider.get());
    }
}
