/*
 * Static setters that write BrowseFragment's player, analytics and bookmarksRepo fields directly,
 * so an injector can fill them from outside.
 */
package com.dalteno.sambaplayer.browse.browser;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalteno.sambaplayer.browse.bookmarks.BookmarksRepo;

import app.play.PlaySystem;

public final class BrowseFragmentInjector {

    public static void injectAnalytics(BrowseFragment browseFragment, FirebaseAnalytics analytics) {
        browseFragment.analytics = analytics;
    }

    public static void injectBookmarksRepo(BrowseFragment browseFragment, BookmarksRepo bookmarksRepo) {
        browseFragment.bookmarksRepo = bookmarksRepo;
    }

    public static void injectPlayer(BrowseFragment browseFragment, PlaySystem player) {
        browseFragment.player = player;
    }
}
