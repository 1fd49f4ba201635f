/*
 * Builds a BookmarksViewModel for Dagger: get() pulls a BookmarksRepo from its provider, and
 * provide constructs a new view model around it on every call.
 */
package com.dalteno.sambaplayer.browse.bookmarks.ui;

import com.dalteno.sambaplayer.browse.bookmarks.BookmarksRepo;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BookmarksPresenterFactory implements Factory<BookmarksViewModel> {
    private final Provider<BookmarksRepo> repoProvider;

    public BookmarksPresenterFactory(Provider<BookmarksRepo> repoProvider) {
        this.repoProvider = repoProvider;
    }

    public static BookmarksPresenterFactory create(Provider<BookmarksRepo> repoProvider) {
        return new BookmarksPresenterFactory(repoProvider);
    }

    public static BookmarksViewModel provide(BookmarksRepo repo) {
        return new BookmarksViewModel(repo);
    }

    @Override
    public BookmarksViewModel get() {
        return provide(repoProvider.get());
    }
}
