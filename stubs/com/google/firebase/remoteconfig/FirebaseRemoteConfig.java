// Stand-in for Firebase Remote Config (not served here): there is no server, so every key answers
// its default, set with setDefaultsAsync, else the library's static default (0, false, "").
// Only the members the app calls, plus setDefaultsAsync(Map) for tests.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Replaces the defaults. */
    public void setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
    }

    private String value(String key, String staticDefault) {
        Object value = defaults.get(key);
        return value == null ? staticDefault : String.valueOf(value);
    }

    public long getLong(String key) {
        return Long.parseLong(value(key, "0"));
    }

    public double getDouble(String key) {
        return Double.parseDouble(value(key, "0"));
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(value(key, "false"));
    }

    public String getString(String key) {
        return value(key, "");
    }
}
