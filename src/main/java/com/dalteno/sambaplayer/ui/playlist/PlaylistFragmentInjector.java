package com.dalteno.sambaplayer.ui.playlist;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalteno.sambaplayer.cache.CacheDownloader;

import app.di.ViewModelFactory;

public final class PlaylistFragmentInjector {
  public static void injectAnalytics(final PlaylistFragment target,
      final FirebaseAnalytics analytics) {
    target.analytics = analytics;
  }

  public static void injectCache(final PlaylistFragment target,
      final CacheDownloader downloader) {
    target.cacheDownloader = downloader;
  }

  /**
   * The PlaylistArtworkLoader passed in is stored as trackCacheStateRenderer.
   */
  public static void injectAdapter(final PlaylistFragment target,
      final PlaylistArtworkLoader rendererForWeightAndCacheState) {
    target.trackCacheStateRenderer = rendererForWeightAndCacheState;
  }

  /**
   * A factory is stored here rather than a view model, so the fragment decides when the view model
   * is created.
   */
  public static void injectPresenter(final PlaylistFragment target,
      final ViewModelFactory<PlaylistViewModel> playlistPresenter) {
    target.viewModelFactory = playlistPresenter;
  }
}
