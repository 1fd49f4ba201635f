/*
 * Sets the PlaySystem field of an already built PlaySystemHolder.
 */
package com.dalteno.sambaplayer.cache;

import app.play.PlaySystem;

public final class CacheStore_MembersInjector {
    public static void injectPlaySystem(PlaySystemHolder playSystemHolder, PlaySystem playSystem) {
        playSystemHolder.playSystem = playSystem;
    }
}
