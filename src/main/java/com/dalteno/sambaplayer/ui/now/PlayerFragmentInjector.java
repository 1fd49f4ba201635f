/*
 * Static setters that place the analytics instance and the play system into a PlayerFragment's
 * fields, one field per call, in any order.
 */
package com.dalteno.sambaplayer.ui.now;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.play.PlaySystem;

/**
 * These methods write the fragment's injected fields directly.
 */
public final class PlayerFragmentInjector {
  public static void injectAnalytics(final PlayerFragment target,
      final FirebaseAnalytics analytics) {
    target.analytics = analytics;
  }

  public static void injectPlaySystem(final PlayerFragment target, final PlaySystem playSystem) {
    target.playSystem = playSystem;
  }
}
