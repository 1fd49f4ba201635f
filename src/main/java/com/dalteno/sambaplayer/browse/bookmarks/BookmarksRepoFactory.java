package com.dalteno.sambaplayer.browse.bookmarks;

import bookmark.BookmarkDao;

public final class BookmarksRepoFactory implements e7.b_2<BookmarksRepo> {
    private final o7.a_2<BookmarkDao> daoProvider;

    public BookmarksRepoFactory(o7.a_2<BookmarkDao> daoProvider) {
        this.daoProvider = daoProvider;
    }

    public static BookmarksRepoFactory create(o7.a_2<BookmarkDao> daoProvider) {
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
