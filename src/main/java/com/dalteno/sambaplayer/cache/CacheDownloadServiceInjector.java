/*
 * Static helpers that assign a CacheDownloader and a PlaySystem into a CacheDownloadService's
 * fields after the service has been constructed.
 */
package com.dalteno.sambaplayer.cache;

import app.play.PlaySystem;

public final class CacheDownloadServiceInjector {
    public static void injectDownloader(CacheDownloadService cacheDownloadService, CacheDownloader cacheDownloader) {
        cacheDownloadService.cacheDownloader = cacheDownloader;
    }

    public static void injectPlaySystem(CacheDownloadService cacheDownloadService, PlaySystem playSystem) {
        cacheDownloadService.playSystem = playSystem;
    }
}
