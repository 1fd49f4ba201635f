/*
 * Lets Dagger build a BookmarksRepo: each get() call pulls a BookmarkDao from its provider and
 * wraps it in a new BookmarksRepo, so this factory never shares a repo between calls.
 */
package com.dalteno.sambaplayer.browse.bookmarks;

import dagger.internal.Factory;
import javax.inject.Provider;

import bookmark.BookmarkDao;

public final class BookmarksRepoFactory implements Factory<BookmarksRepo> {
    private final Provider<BookmarkDao> daoProvider;

    public BookmarksRepoFactory(Provider<BookmarkDao> daoProvider) {
        this.daoProvider = daoProvider;
    }

    public static BookmarksRepoFactory create(Provider<BookmarkDao> daoProvider) {
        return new BookmarksRepoFactory(daoProvider);
    }

    public static BookmarksRepo provideRepo(BookmarkDao dao) {
        return new BookmarksRepo(dao);
    }

    @Override
    public BookmarksRepo get() {
        return provideRepo(daoProvider.get());
    }
}
