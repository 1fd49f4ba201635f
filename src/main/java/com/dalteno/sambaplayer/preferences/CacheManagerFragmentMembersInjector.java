/*
 * Assigns CacheManagerFragment's two injected fields directly. This works only because those
 * fields are package-private and this class is in the same package.
 */
package com.dalteno.sambaplayer.preferences;

import com.dalteno.sambaplayer.cache.CacheDownloader;

import app.play.PlaySystem;

public final class CacheManagerFragmentMembersInjector {
  public static void injectCacheMonitor(CacheManagerFragment instance,
      CacheDownloader cacheMonitor) {
    instance.cacheMonitor = cacheMonitor;
  }

  public static void injectDownloadController(CacheManagerFragment instance,
      PlaySystem downloadController) {
    instance.downloadController = downloadController;
  }
}
