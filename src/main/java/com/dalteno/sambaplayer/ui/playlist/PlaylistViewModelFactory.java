/*
 * Builds PlaylistViewModel objects from a PlaySystem provider, either through get or through the
 * static create and newInstance shortcuts.
 */
package com.dalteno.sambaplayer.ui.playlist;

import dagger.internal.Factory;

import app.play.PlaySystem;

import javax.inject.Provider;

public final class PlaylistViewModelFactory implements Factory<PlaylistViewModel> {
  private final Provider<PlaySystem> playSystemProvider;

  public PlaylistViewModelFactory(final Provider<PlaySystem> playSystemProvider) {
    this.playSystemProvider = playSystemProvider;
  }

  public static PlaylistViewModelFactory create(final Provider<PlaySystem> playSystemProvider) {
    return new PlaylistViewModelFactory(playSystemProvider);
  }

  public static PlaylistViewModel newInstance(final PlaySystem playSystem) {
    return new PlaylistViewModel(playSystem);
  }

  @Override
  public PlaylistViewModel get() {
    // Each get builds a new view model, and whether the PlaySystem is shared depends on the
    // provider.
    return newInstance(playSystemProvider.get());
  }
}
