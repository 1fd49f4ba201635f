/*
 * Immutable description of a storage root (its directory, name, kind and flags) that can build a
 * user-facing label from string resources.
 */
package com.dalteno.sambaplayer.browser;

import android.content.Context;
import android.content.res.Resources;

import com.dalteno.sambaplayer.R;

import java.io.File;

public class LocalStorageInfo {
    
    public final File file;
    public final String name;
    public final RootType type;
    public final boolean removable;
    public final boolean writable;
    public final int volumeIndex;
    LocalStorageInfo(File file, String name, RootType type, boolean removable, boolean writable, int volumeIndex) {
        super();
        this.file = file;
        this.name = name;
        this.type = type;
        this.removable = removable;
        this.writable = writable;
        this.volumeIndex = volumeIndex;
    }
    
    /**
     * The name field plays no part here; the label comes from type and, for two of the types, from
     * file.getName().
     */
    public String getLabel(Context context) {
        StringBuilder sb = new StringBuilder();
        Resources r = context.getResources();
        // A SECONDARY root in a directory named sdcard1 yields the memory card text, a space and
        // "sdcard1". MUSIC uses the bare directory name with no resource text.
        switch(type) {
        case PRIMARY:
            sb.append(r.getString(R.string.internal_memory));
            break;
        case SECONDARY:
            sb.append(r.getString(R.string.memory_card));
            sb.append(" ").append(this.file.getName());
            break;
        case MUSIC:
            sb.append(this.file.getName());
            break;
        case CACHE:
            sb.append(r.getString(R.string.sambaplayer_cache));
            break;
        }
        return sb.toString();
    }

    enum RootType {PRIMARY, SECONDARY, MUSIC, CACHE}
}
