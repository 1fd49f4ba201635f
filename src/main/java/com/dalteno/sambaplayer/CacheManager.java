package com.dalteno.sambaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalteno.sambaplayer.browse.browser.share.ShareBrowser;
import com.dalteno.sambaplayer.browse.storage.LocalStorageInfo;
import com.dalteno.sambaplayer.browse.storage.StorageLocator;
import com.dalteno.sambaplayer.cache.PlaySystemHolder;

import storage.MountStateReader;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Resolves the cache directory once per process and keeps it in static fields, choosing between
 * the primary shared storage and a second storage volume according to a stored preference. Every
 * storage probe also logs a storage_detect analytics event.
 */
public class CacheManager {
    private static final String LOG_TAG = CacheManager.class.getSimpleName();
    private static boolean initialized = false;
    private static String cachePath = null;

    // called after the cache was deleted or its location changed
    static void notifyCacheChanged() {
        // reset state that depends on the cache location
        ShareBrowser.getInstance().clearEntries();
        // The share browser entries are cleared first, then the play system is told that the cache
        // changed.
        new PlaySystemHolder().playSystem.resetCachedSizesAndNotify();
    }

    public static boolean isCacheOnSdCard() {
        // get the cache manager's preferences
        SharedPreferences preferences = SambaApp.getInstance().getSharedPreferences("cache_manager", Context.MODE_PRIVATE);
        // read the SDCard settings value
        return preferences.getBoolean("cache_on_sd_card", false);
    }

    public static void setCacheOnSdCard(boolean cacheOnSdCard) {
        // get the cache manager's preferences
        SharedPreferences preferences = SambaApp.getInstance().getSharedPreferences("cache_manager", Context.MODE_PRIVATE);
        // update the SDCard settings value
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("cache_on_sd_card", cacheOnSdCard);
        // commit() blocks until the preference is stored. It must run before hasLocationChanged,
        // which resolves the path again from this preference.
        editor.commit();

        // inform the app of the new location
        if (CacheManager.hasLocationChanged()) {
            notifyCacheChanged();
        }
    }

    /**
     * True only when the preference asks for the second volume and that volume is usable now.
     * getCachePath may still hold an older, cached result.
     */
    public static boolean isSdCardCacheReady() {
        return isCacheOnSdCard() && getExternalCachePath() != null;
    }

    /**
     * Evaluated only on the first call, or after hasLocationChanged clears the flag. The preferred
     * volume is tried first and the other one is the fallback. The result is null when neither is
     * usable.
     */
    public static String getCachePath() {
        if (!initialized) {
            // evaluate path
            initialized = true;
            if (isCacheOnSdCard()) {
                cachePath = getExternalCachePath();

                if (cachePath == null) { // no sd card available
                    cachePath = getInternalCachePath(); // use internal
                }
            } else {

                cachePath = getInternalCachePath();

                if (cachePath == null) { // no internal memory
                    cachePath = getExternalCachePath();
                    // use sd card
                }
            }
        }

        return cachePath;
    }

    static boolean hasLocationChanged() {
        String oldPath = getCachePath();

        // The first call makes sure oldPath holds the previously cached value. Clearing the flag
        // then forces a fresh evaluation.
        initialized = false;
        String newPath = getCachePath();

        boolean result;
        // Null-aware comparison. Null to null counts as the same; null to a path, or a path to
        // null, counts as changed.
        if (newPath == null) {
            result = oldPath != null;
        } else {
            result = !newPath.equals(oldPath);
        }

        Log.i(LOG_TAG, "Cache location (" + (result ? "changed" : "same")
                + "): " + newPath);

        return result;
    }

    /**
     * "Internal" here means the public Music directory on primary shared storage, not app-private
     * storage. Returns null unless that storage reports MEDIA_MOUNTED. The path always ends in a
     * slash, e.g. ".../Music/SambaPlayerCache/".
     */
    public static String getInternalCachePath() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("internal", true);
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        String state = Environment.getExternalStorageState();
        bundle.putString("state", state);
        Log.d(LOG_TAG, "Internal Memory: " + state);
        String path = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            path = file.getAbsolutePath() + "/SambaPlayerCache/";
            Log.d(LOG_TAG, "Storage Internal Path: " + path);

        }
        bundle.putString("path", path);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(SambaApp.getInstance());
        analytics.logEvent("storage_detect", bundle);
        return path;
    }

    /**
     * Returns a cache path on the second storage volume. Returns null when there is no second
     * volume, its entry is null, or its state is not accepted.
     */
    public static String getExternalCachePath() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("internal", false);
        String path = null;
        // Below API 19 the volumes come from StorageLocator. Index 0 is taken as primary storage
        // and index 1 as the card.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
            // find an extra SDCard on old Android
            bundle.putBoolean("legacy", true);
            String name = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getName();
            // Get legacy storage
            List<LocalStorageInfo> storages = StorageLocator.listLegacyStorages();
            Log.d(LOG_TAG, "Legacy Storage Count: " + storages.size());
            for (LocalStorageInfo legacy : storages) {
                Log.i(LOG_TAG, "Legacy Storage: " + legacy.path + " ... RO: " + legacy.readOnly + " RM: " + legacy.removable);
            }
            if (storages.size() > 1) {
                // the second storage is taken as the external SDCard
                LocalStorageInfo legacy = storages.get(1);

                String legacyPath = legacy != null ? legacy.path : "none";

                Log.d(LOG_TAG, "Legacy Storage External: " + legacyPath);

                File externalLegacy = (legacy != null) ? legacy.file : null;
                if (externalLegacy != null) {
                    String state = MountStateReader.getState(externalLegacy);
                    Log.d(LOG_TAG, "Legacy Storage External State: " + state);
                    bundle.putString("state", state);

                    // The legacy branch accepts MEDIA_UNKNOWN as well as MEDIA_MOUNTED. The branch
                    // for newer APIs accepts only MEDIA_MOUNTED.
                    if (state.equals(Environment.MEDIA_MOUNTED)
                            || state.equals(Environment.MEDIA_UNKNOWN)) {
                        // The card path reuses the primary music folder name, e.g. legacy.path +
                        // "/Music/SambaPlayerCache/".
                        path = legacy.path + "/" + name + "/SambaPlayerCache/";
                        Log.d(LOG_TAG, "Legacy Storage External Path: " + path);
                    }
                }
            }


        } else { // CURRENT API
            bundle.putBoolean("legacy", false);
            // Only the second entry is used, and it is null-checked before its state is read.
            File[] externalStorages = androidx.core.content.ContextCompat.getExternalCacheDirs(SambaApp.getInstance());
            if (externalStorages.length > 1) {
                File external = externalStorages[1];
                if (external != null) {
                    String state = MountStateReader.getState(external);
                    bundle.putString("state", state);
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        path = externalStorages[1].getAbsolutePath() + "/SambaPlayerCache/";
                        Log.d(LOG_TAG, "Storage External Path: " + path);
                    }
                }
            }
        }
        bundle.putString("path", path);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(SambaApp.getInstance());
        analytics.logEvent("storage_detect", bundle);
        return path;
    }

    /**
     * Recursively delete directory
     *
     * @param directoryToBeDeleted Directory to be deleted
     * @return true if the directory was deleted
     */
    public static boolean deleteRecursively(File directoryToBeDeleted) {
        // Returns false when the argument is not an existing directory. The result reflects only
        // the removal of the directory itself; failures on individual children are ignored.
        boolean success = false;

        boolean bDir = directoryToBeDeleted.exists()
                && directoryToBeDeleted.isDirectory();

        if (bDir) {
            String[] names = directoryToBeDeleted.list();
            if (names != null) {
                for (String name : names) {
                    File file = new File(directoryToBeDeleted, name);
                    if (file.isDirectory()) {
                        deleteRecursively(file);
                    } else {
                        file.delete();
                    }
                }
            }

            // rename before deleting
            String fake_name = directoryToBeDeleted.getAbsolutePath()
                    + System.currentTimeMillis();
            File fake_dir = new File(fake_name);
            directoryToBeDeleted.renameTo(fake_dir);
            success = fake_dir.delete();
        }

        return success;
    }

    /**
     * Get the total space of a media directory.
     *
     * @param mediaPath Path to the directory
     * @return Size in bytes
     */
    public static long getTotalSpace(String mediaPath) {
        // Returns 0 for a null path. The directory is created first so that StatFs gets an
        // existing path. A StatFs failure is logged, recorded and returned as 0.
        if (mediaPath == null)
            return 0;

        new File(mediaPath).mkdirs();
        StatFs fileStats;

        try {
            fileStats = new StatFs(mediaPath);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Error StatFs on '" + mediaPath + ": " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }

        // Below API 18 only the int getters exist. The cast to long before multiplying avoids int
        // overflow: 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes, beyond
        // Integer.MAX_VALUE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // getBlockSizeLong is new in 4.3
            @SuppressWarnings("deprecation")
            long totalSize = (long) fileStats.getBlockSize() * fileStats.getBlockCount();
            // getBlockSize is deprecated in 4.3, however gets called on versions below
            return totalSize;
        } else {
            return fileStats.getBlockSizeLong() * fileStats.getBlockCountLong();
        }
    }

    /**
     * Get the available space of a media directory.
     *
     * @param mediaPath Path to the directory
     * @return Size in bytes
     */
    public static long getAvailableSpace(String mediaPath) {
        // Same contract as getTotalSpace: a null or unreadable path gives 0, and the directory is
        // created first.
        if (mediaPath == null)
            return 0;

        new File(mediaPath).mkdirs();
        StatFs fileStats;

        try {
            fileStats = new StatFs(mediaPath);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Error StatFs on '" + mediaPath + ": " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }

        // Same widening to long before multiplying as in getTotalSpace.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // getAvailableBlocksLong was not implemented before 4.3
            @SuppressWarnings("deprecation")
            long availableSize = (long) fileStats.getBlockSize()
                    * fileStats.getAvailableBlocks();
            // getBlockSize is deprecated in 4.3, however gets called on versions below
            return availableSize;
        } else {
            return fileStats.getBlockSizeLong() * fileStats.getAvailableBlocksLong();
        }
    }

    /**
     * Gets the total size of the files within a directory
     *
     * @param dir   Directory or single file
     * @param bytes true to return the amount in bytes, false to return the amount of files.
     * @return Size in bytes or number of files.
     */
    public static long getDirectorySize(String dir, boolean bytes) {
        // A missing path gives 0. A plain file counts as itself. Directories add nothing; only
        // non-directory entries are counted.
        if (dir == null)
            return 0;
        long size = 0;
        LinkedList<File> queue = new LinkedList<File>();
        File file = new File(dir);

        // initialize with home directory.
        if (file.exists())
            queue.add(file);

        // breadth-first traversal does not load much directory levels into
        // memory at the same time.
        while (!queue.isEmpty()) {
            File next = queue.remove();

            if (next.isDirectory()) {
                // listFiles gives null for a directory that cannot be read; it adds nothing.
                File[] children = next.listFiles();
                if (children != null) {
                    for (File child : children) {
                        queue.add(child);
                    }
                }
            } else {
                // With files of 100 and 200 bytes, bytes=true gives 300 and bytes=false gives 2.
                size += (bytes) ? next.length() : 1;
            }
        }

        return size;
    }

    /**
     * Deletes the cache directory and resets the state depending on it.
     */
    public static void deleteCache() {
        // Uses the cached resolved path, not the preference. notifyCacheChanged runs even when
        // storage is unavailable or the delete failed.
        String path = CacheManager.getCachePath();
        if (path != null) {
            boolean success = deleteRecursively(new File(path));
            Log.d(LOG_TAG, "Cache delete: " + path + (success ? " succeeded." : " failed."));
        } else {
            Log.d(LOG_TAG, "Cache storage unavailable.");
        }
        notifyCacheChanged();
    }


}
