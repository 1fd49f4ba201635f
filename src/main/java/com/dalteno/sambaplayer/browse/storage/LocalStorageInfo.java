/*
 * Immutable description of one local storage location: its directory, its path string, its kind
 * and its read-only and removable flags, plus a user-visible label built from string resources.
 */
package com.dalteno.sambaplayer.browse.storage;

import android.content.Context;
import android.content.res.Resources;

import com.dalteno.sambaplayer.R;

import java.io.File;

/**
 * Utility class that describes local storage
 */
public class LocalStorageInfo {

    /**
     * StorageLocator assigns PRIMARY and SECONDARY to storage roots, MUSIC to the public Music
     * folder and CACHE to the app cache folder.
     */
    enum RootType {PRIMARY, SECONDARY, MUSIC, CACHE};

    public final File file;
    public final String path;
    public final RootType rootType;
    public final boolean readOnly;
    public final boolean removable;

    LocalStorageInfo(File file, String path, RootType rootType, boolean readOnly, boolean removable, int index) {
        this.file = file;
        this.path = path;
        this.rootType = rootType;
        this.readOnly = readOnly;
        this.removable = removable;
    }

    /**
     * Builds the label from the kind: a fixed resource string for PRIMARY and CACHE, the directory
     * name for MUSIC, and for SECONDARY the memory-card string, a space and the directory name.
     */
    public String describe(Context context) {
        StringBuilder sb = new StringBuilder();
        Resources r = context.getResources();
        switch (this.rootType) {
            case PRIMARY:
                sb.append(r.getString(R.string.internal_memory));
                break;
            case MUSIC:
                sb.append(this.file.getName());
                break;
            case SECONDARY:
                sb.append(r.getString(R.string.memory_card));
                sb.append(" ");
                sb.append(this.file.getName());
                break;
            case CACHE:
                sb.append(r.getString(R.string.sambaplayer_cache));
                break;
        }
        return sb.toString();
    }
}
