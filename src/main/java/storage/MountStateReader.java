package storage;

import android.os.Environment;

import androidx.core.os.EnvironmentCompat;

import java.io.File;

/**
 * The mount state of the storage holding a path (one of Environment's MEDIA_* values), read by
 * StorageLocator and CacheManager.
 */
public final class MountStateReader {

    public static String getState(File path) {
        String state = EnvironmentCompat.getStorageState(path);
        // As the platform answers for a path that lies on no storage volume.
        return state != null ? state : Environment.MEDIA_UNKNOWN;
    }
}
