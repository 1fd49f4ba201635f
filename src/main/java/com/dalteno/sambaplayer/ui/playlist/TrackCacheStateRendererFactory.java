/*
 * Gives out TrackCacheStateRenderer objects: getInstance returns one shared factory, while get and
 * newInstance both construct a fresh renderer, with its own thread pool, on every call.
 */
package com.dalteno.sambaplayer.ui.playlist;

import dagger.internal.Factory;

public final class TrackCacheStateRendererFactory implements Factory<TrackCacheStateRenderer> {
  @Override
  public TrackCacheStateRenderer get() {
    // Every call returns a new loader. Only the factory itself is shared.
    return newInstance();
  }

  public static TrackCacheStateRendererFactory getInstance() {
    return TrackCacheStateRendererFactory.InstanceHolder.INSTANCE;
  }

  /**
   * Static, so a renderer can be built without going through the factory object.
   */
  public static TrackCacheStateRenderer newInstance() {
    return new TrackCacheStateRenderer();
  }

  /**
   * The holder class is initialised on the first getInstance call, so creation is lazy and happens
   * only once.
   */
  private static final class InstanceHolder {
    private static final TrackCacheStateRendererFactory INSTANCE = new TrackCacheStateRendererFactory();
  }
}
