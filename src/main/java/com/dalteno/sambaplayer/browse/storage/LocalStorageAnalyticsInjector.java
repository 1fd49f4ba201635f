/*
 * Sets the analytics field of a given LocalStorageFragment to the supplied FirebaseAnalytics
 * instance, from outside the fragment.
 */
package com.dalteno.sambaplayer.browse.storage;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class LocalStorageAnalyticsInjector {
    public static void injectAnalytics(LocalStorageFragment instance, FirebaseAnalytics analytics) {
        instance.analytics = analytics;
    }
}
