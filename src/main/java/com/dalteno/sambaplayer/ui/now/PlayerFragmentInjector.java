package com.dalteno.sambaplayer.ui.now;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.play.PlaySystem;

/**
 * These methods write package-private fields directly, so this class must share the fragment's
 * package.
 */
public final class PlayerFragmentInjector {
  public static void injectAnalytics(final PlayerFragment target,
      final FirebaseAnalytics analytics) {
    target.analytics = analytics;
  }

  public static void injectPlayer(final PlayerFragment target, final PlaySystem player) {
    target.playSystem = player;
  }
}
