package com.dalteno.sambaplayer.browse.bookmarks.ui;

import com.dalteno.sambaplayer.browse.bookmarks.BookmarksRepo;

import o7.a_2;

/**
 * Builds a new BookmarksViewModel on each get(), around whatever repo the provider returns.
 */
public final class BookmarksPresenterFactory implements e7.b_2<BookmarksViewModel> {
    private final a_2<BookmarksRepo> repoProvider;

    public BookmarksPresenterFactory(a_2<BookmarksRepo> repoProvider) {
        this.repoProvider = repoProvider;
    }

    public static BookmarksPresenterFactory create(a_2<BookmarksRepo> repoProvider) {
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
