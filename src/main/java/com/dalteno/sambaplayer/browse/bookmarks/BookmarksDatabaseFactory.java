/*
 * Lets Dagger obtain a BookmarksDatabase from a Context: get() fetches the Context from its
 * provider on every call and passes it to provideDatabase.
 */
package com.dalteno.sambaplayer.browse.bookmarks;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.content.Context;

import com.dalteno.sambaplayer.browse.bookmarks.db.BookmarksDatabase;

public final class BookmarksDatabaseFactory implements Factory<BookmarksDatabase> {
    private final Provider<Context> contextProvider;

    public BookmarksDatabaseFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static BookmarksDatabaseFactory create(Provider<Context> contextProvider) {
        return new BookmarksDatabaseFactory(contextProvider);
    }

    /**
     * Creation is delegated to BookmarksModule.INSTANCE. This factory only passes the context
     * through.
     */
    public static BookmarksDatabase provideDatabase(Context context) {
        // A null result from the module becomes a NullPointerException here, so callers of get()
        // never receive null.
        return Preconditions.checkNotNullFromProvides(BookmarksModule.INSTANCE.provideDatabase(context));
    }

    @Override
    public BookmarksDatabase get() {
        return provideDatabase(contextProvider.get());
    }
}
