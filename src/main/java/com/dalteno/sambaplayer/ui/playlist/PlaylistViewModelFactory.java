package com.dalteno.sambaplayer.ui.playlist;

import e7.b_2;

import play.PlaySystem;

import o7.a_2;

/**
 * Builds PlaylistViewModel instances from a provider of PlaySystem.
 */
public final class PlaylistViewModelFactory implements b_2<PlaylistViewModel> {
  private final a_2<PlaySystem> providerProvider;

  public PlaylistViewModelFactory(final a_2<PlaySystem> providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static PlaylistViewModelFactory create(final a_2<PlaySystem> providerProvider) {
    return new PlaylistViewModelFactory(providerProvider);
  }

  public static PlaylistViewModel newInstance(final PlaySystem provider) {
    return new PlaylistViewModel(provider);
  }

  @Override
  public PlaylistViewModel get() {
    // Every call builds a new view model, using the PlaySystem that the provider returns at that
    // moment.
    return newInstance(providerProvider.get());
  }
}
