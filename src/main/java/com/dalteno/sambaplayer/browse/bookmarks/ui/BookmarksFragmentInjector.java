/*
 * Writes the injected view model factory and analytics instance straight into a
 * BookmarksFragment's fields; each method sets one field and nothing else.
 */
package com.dalteno.sambaplayer.browse.bookmarks.ui;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.di.ViewModelFactory;

public final class BookmarksFragmentInjector {
    public static void injectViewModelFactory(BookmarksFragment instance, ViewModelFactory<BookmarksViewModel> viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }

    public static void injectAnalytics(BookmarksFragment instance, FirebaseAnalytics analytics) {
        instance.analytics = analytics;
    }
}
