/*
 * Sets the analytics field of a given ScanNetworkFragment to the supplied FirebaseAnalytics
 * instance, from outside the fragment.
 */
package com.dalteno.sambaplayer.browse.network;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class ScanNetworkAnalyticsInjector {
    public static void injectAnalytics(ScanNetworkFragment instance, FirebaseAnalytics analytics ) {
        instance.analytics = analytics;
    }
}
