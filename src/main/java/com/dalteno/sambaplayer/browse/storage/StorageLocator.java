/*
 * Builds the list of local storage locations offered to the user. listStorages picks the source by
 * API level. Below KitKat it parses the mount table through parseMounts; otherwise it climbs up
 * from each app-specific external files directory to the highest parent still reported as mounted.
 * It then appends the public Music directory and the app cache folder when they exist. The file
 * and mount-table reads mean callers run it off the UI thread.
 */
package com.dalteno.sambaplayer.browse.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.dalteno.sambaplayer.CacheManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import storage.MountStateReader;

public class StorageLocator {

    /**
     * Create a list LocalStorageInfo objects to track available local storage.
     *
     * @param context The context.
     * @return A list of local storage info.
     */
    static List<LocalStorageInfo> listStorages(Context context) {
        List<LocalStorageInfo> items;
        // Both branches return an ArrayList, which must stay mutable because the Music and cache
        // entries are added to it below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            items = listLegacyStorages();
        } else {
            items = listExternalFilesDirs(context);
        }

        // Add the Music folder
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The Music and cache entries are always writable and removable and come after the storage
        // roots.
        if (path != null) {
            items.add( new LocalStorageInfo(path, path.getAbsolutePath(), LocalStorageInfo.RootType.MUSIC, false, true, -1) );
        }

        // Add the SambaPlayer cache folder
        String cachePath = CacheManager.getCachePath();
        if (cachePath != null) {
            path = new File(cachePath);
            items.add( new LocalStorageInfo(path, path.getAbsolutePath(), LocalStorageInfo.RootType.CACHE, false, true, -1) );
        }
        return items;
    }

    /**
     * Return the LocalStorageInfo objects found from the external files directories.
     */
    private static List<LocalStorageInfo> listExternalFilesDirs(Context context) {
        // ContextCompat returns one app-specific directory per shared storage device, primary
        // first, and an entry is null when that storage is unavailable, so null entries are
        // skipped.
        File[] roots = ContextCompat.getExternalFilesDirs(context, null);

        List<LocalStorageInfo> result = new ArrayList<LocalStorageInfo>();
        // Only non-null roots advance this counter, so the first available entry becomes PRIMARY
        // with index 0, and each later one becomes SECONDARY and removable with index 1, 2 and so
        // on.
        int removable = 0;
        for (File f : roots) {
            if (f != null) {
                // Climb up while the parent is still a mounted storage
                File root = f;
                File parent = root.getParentFile();
                // For example, starting from /storage/emulated/0/Android/data/<package>/files, if
                // every parent up to /storage/emulated/0 reports MEDIA_MOUNTED but
                // /storage/emulated does not, the root becomes /storage/emulated/0.
                while (parent != null && MountStateReader.getState(parent).equals(Environment.MEDIA_MOUNTED)) {
                    root = parent;
                    parent = root.getParentFile();
                }
                LocalStorageInfo.RootType rootType = (removable == 0) ? LocalStorageInfo.RootType.PRIMARY : LocalStorageInfo.RootType.SECONDARY;
                result.add(new LocalStorageInfo(
                        root,
                        root.getAbsolutePath(),
                        rootType,
                        false,
                        !(removable == 0),
                        removable++) );
            }
        }
        return result;
    }


    // Mount points are read from /proc/mounts. A set of mount points filters out
    // duplicates, and secondaries are numbered in read order after the primary.

    /**
     * Returns the list of storages available on Local Storage. You must run this
     * method in a non-UI thread because it uses I/O.
     *
     * @return A list of storages
     */
    public static List<LocalStorageInfo> listLegacyStorages() {
        return parseMounts(null);
    }

    /**
     * Parses the given mount-table text, or reads /proc/mounts when cannedMounts is null. It
     * returns the primary external storage first if it is mounted, then each qualifying secondary
     * mount in read order.
     */
    static List<LocalStorageInfo> parseMounts(String cannedMounts) {
        List<LocalStorageInfo> items = new ArrayList<LocalStorageInfo>();
        String primary = Environment.getExternalStorageDirectory().getPath();
        boolean removable = Environment.isExternalStorageRemovable();
        String primaryState = Environment.getExternalStorageState();
        // Read-only storage counts as available, and the readonly flag is taken from a second
        // state query.
        boolean primaryAvailable = primaryState.equals(Environment.MEDIA_MOUNTED)
                || primaryState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        boolean readonly = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        Set<String> mountPoints = new HashSet<String>();
        // Secondaries are numbered from 1, or from 2 when a removable primary takes number 1.
        int mountNumber = 1;

        if (primaryAvailable) {
            // Recording the primary path here makes a mount-table line for the same path get
            // skipped below.
            mountPoints.add(primary);
            if (removable) {
                mountNumber = 2;
            }
            items.add(0, new LocalStorageInfo(
                    new File(primary),
                    primary,
                    LocalStorageInfo.RootType.PRIMARY,
                    readonly,
                    removable,
                    removable ? 1 : -1)
            );
        }

        BufferedReader buffer = null;
        try {

            if (cannedMounts == null ) {
                FileReader fstab = new FileReader("/proc/mounts");
                buffer = new BufferedReader(fstab);
            }
            else {
                buffer = new BufferedReader( new StringReader( cannedMounts ) );
            }
            String line;

            while ((line = buffer.readLine()) != null) {
                // This pre-filter sends only lines that mention vfat or /mnt on to tokenizing.
                if (line.contains("vfat") || line.contains("/mnt")) {
                    // Mount-table fields are device, mount point, filesystem type and options,
                    // separated by spaces; the first and third are read and discarded.
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    String discard = tokens.nextToken();
                    String mountPoint = tokens.nextToken();
                    if (mountPoints.contains(mountPoint)) {
                        continue;
                    }
                    discard = tokens.nextToken();
                    String mountMode = tokens.nextToken();
                    // Read-only only when an option equals "ro" exactly: "ro,relatime" gives true
                    // and "rw,nosuid" gives false.
                    boolean ro = Arrays.asList(mountMode.split(",")).contains("ro");
                    // Accepts only vold block devices that are not secure, asec, obb,
                    // device-mapper or tmpfs mounts; a line such as "/dev/block/vold/x
                    // /mnt/extSdCard vfat rw 0 0" qualifies.
                    if (line.contains("/dev/block/vold")
                            && !line.contains("/mnt/secure")
                            && !line.contains("/mnt/asec")
                            && !line.contains("/mnt/obb")
                            && !line.contains("/dev/mapper")
                            && !line.contains("tmpfs")) {
                        // A mount point is recorded only once accepted, so a rejected line does
                        // not block a later accepted line for the same path.
                        mountPoints.add(mountPoint);
                        items.add(
                                new LocalStorageInfo(
                                    new File(mountPoint),
                                    mountPoint,
                                    LocalStorageInfo.RootType.SECONDARY,
                                    ro,
                                    true,
                                    mountNumber));
                        mountNumber++;
                    }
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally; buffer is still null only when opening /proc/mounts
            // failed.
            if (buffer != null)
                try { buffer.close(); } catch (IOException e) {}
        }

        return items;
    }
}
