// Stand-in for Firebase Crashlytics, which is not served here: recorded exceptions go to the log.
// Only the members the app calls.
package com.google.firebase.crashlytics;

import timber.log.Timber;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Timber.e(throwable, "recorded exception");
    }
}
