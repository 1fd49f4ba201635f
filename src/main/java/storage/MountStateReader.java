package storage;

import androidx.core.os.EnvironmentCompat;

import java.io.File;

/**
 * The mount state of the storage holding a path (one of Environment's MEDIA_* values), read by
 * StorageLocator and CacheManager.
 */
public final class MountStateReader {

    public static String getState(File path) {
        return EnvironmentCompat.getStorageState(path);
    }
}
