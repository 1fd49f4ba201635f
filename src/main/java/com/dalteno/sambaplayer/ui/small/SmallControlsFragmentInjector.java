package com.dalteno.sambaplayer.ui.small;

import app.play.PlaySystem;

/**
 * Assigns the package-private playSystem field directly.
 */
public final class SmallControlsFragmentInjector {
  public static void injectPlayer(final SmallControlsFragment target,
      final PlaySystem player) {
    target.playSystem = player;
  }
}
