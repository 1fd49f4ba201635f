/*
 * A single static setter that writes the play system into a SmallControlsFragment field without
 * checks.
 */
package com.dalteno.sambaplayer.ui.small;

import app.play.PlaySystem;

/**
 * Assigns the playSystem field directly.
 */
public final class SmallControlsFragmentInjector {
  public static void injectPlaySystem(final SmallControlsFragment target,
      final PlaySystem playSystem) {
    target.playSystem = playSystem;
  }
}
