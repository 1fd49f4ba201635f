// Stand-in for Firebase Analytics, which is not served here: events go to the log, and
// setAnalyticsCollectionEnabled(false) stops them; like the real one it keeps that setting across
// restarts, in the preferences of the context getInstance gets. Only the members the app calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import timber.log.Timber;

public final class FirebaseAnalytics {
    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_CLASS = "screen_class";
    }

    private final SharedPreferences prefs;

    private FirebaseAnalytics(Context context) {
        prefs = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
    }

    public static FirebaseAnalytics getInstance(Context context) {
        // A new object per call, unlike the real shared instance; the setting still persists
        // through shared preferences.
        return new FirebaseAnalytics(context);
    }

    public void logEvent(String name, Bundle params) {
        if (prefs.getBoolean("collection_enabled", true)) Timber.i("analytics event %s %s", name, params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        prefs.edit().putBoolean("collection_enabled", enabled).apply();
    }
}
