package com.dalteno.sambaplayer.browse.bookmarks;

import android.content.Context;

import com.dalteno.sambaplayer.browse.bookmarks.db.BookmarksDatabase;

public final class BookmarksDatabaseFactory implements e7.b_2<BookmarksDatabase> {
    private final o7.a_2<Context> contextProvider;

    public BookmarksDatabaseFactory(o7.a_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static BookmarksDatabaseFactory create(o7.a_2<Context> contextProvider) {
        return new BookmarksDatabaseFactory(contextProvider);
    }

    /**
     * Creation is delegated to BookmarksModule.Companion. This factory only passes the context
     * through.
     */
    public static BookmarksDatabase provideDatabase(Context context) {
        return e7.d_2.c(BookmarksModule.Companion.provideDatabase(context));
    }

    @Override
    public BookmarksDatabase get() {
        return provideDatabase(contextProvider.get());
    }
}
