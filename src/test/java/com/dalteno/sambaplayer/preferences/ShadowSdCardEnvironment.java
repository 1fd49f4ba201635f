/*
 * The sdCard static is set by the tests to a temporary folder before the app asks for its cache
 * dirs; the second array entry is that field as it is, so it is null until set.
 */
package com.dalteno.sambaplayer.preferences;

import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A device with a card slot: the app's external cache dirs are the primary one and one on the card
 * (Robolectric's own shadow reports only the primary). The card's mount state is set with
 * ShadowEnvironment.setExternalStorageState(File, String).
 */
@Implements(Environment.class)
public class ShadowSdCardEnvironment extends ShadowEnvironment {
    static File sdCard;

    @Implementation
    protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
        return new File[] {ShadowEnvironment.buildExternalStorageAppCacheDirs(packageName)[0], sdCard};
    }
}
