/*
 * Static setters that fill PlaylistFragment's four injected fields: analytics, cache downloader,
 * track cache state renderer and a view model factory typed to PlaylistViewModel. Each method
 * assigns one field without checks, so the calls may run in any order.
 */
package com.dalteno.sambaplayer.ui.playlist;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalteno.sambaplayer.cache.CacheDownloader;

import app.di.ViewModelFactory;

public final class PlaylistFragmentInjector {
  public static void injectAnalytics(final PlaylistFragment target,
      final FirebaseAnalytics analytics) {
    target.analytics = analytics;
  }

  public static void injectCacheDownloader(final PlaylistFragment target,
      final CacheDownloader cacheDownloader) {
    target.cacheDownloader = cacheDownloader;
  }

  public static void injectTrackCacheStateRenderer(final PlaylistFragment target,
      final TrackCacheStateRenderer trackCacheStateRenderer) {
    target.trackCacheStateRenderer = trackCacheStateRenderer;
  }

  /**
   * The factory's type argument matches the view model this fragment uses.
   */
  public static void injectViewModelFactory(final PlaylistFragment target,
      final ViewModelFactory<PlaylistViewModel> viewModelFactory) {
    target.viewModelFactory = viewModelFactory;
  }
}
