package com.dalteno.sambaplayer.ui.playlist;

import dagger.internal.Factory;

import app.play.PlaySystem;

import javax.inject.Provider;

/**
 * Builds PlaylistViewModel instances from a provider of PlaySystem.
 */
public final class PlaylistViewModelFactory implements Factory<PlaylistViewModel> {
  private final Provider<PlaySystem> providerProvider;

  public PlaylistViewModelFactory(final Provider<PlaySystem> providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static PlaylistViewModelFactory create(final Provider<PlaySystem> providerProvider) {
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
