package com.dalteno.sambaplayer.ui.playlist;

import dagger.internal.Factory;

public final class PlaylistAdapterFactory implements Factory<PlaylistArtworkLoader> {
  @Override
  public PlaylistArtworkLoader get() {
    // Every call returns a new loader. Only the factory itself is shared.
    return newInstance();
  }

  public static PlaylistAdapterFactory getInstance() {
    return PlaylistAdapterFactory.InstanceHolder.INSTANCE;
  }

  public static PlaylistArtworkLoader newInstance() {
    return new PlaylistArtworkLoader();
  }

  /**
   * The holder class is initialised on the first getInstance call, so creation is lazy and happens
   * only once.
   */
  private static final class InstanceHolder {
    private static final PlaylistAdapterFactory INSTANCE = new PlaylistAdapterFactory();
  }
}
