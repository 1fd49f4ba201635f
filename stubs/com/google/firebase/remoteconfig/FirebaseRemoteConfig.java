// Stand-in for Firebase Remote Config (not served here), and for its server, which cannot be had:
// fetchAndActivate reads plain key=value lines (java.util.Properties) from the file that the system
// property firebase.remoteconfig.file names and makes them the values the getters answer; with no
// property or no file nothing is fetched, so every key answers the library's static default
// (0, false, ""). The fetch is synchronous (no server to wait for). The real fetchAndActivate and
// setConfigSettingsAsync return Tasks, which the app does not read, so these return nothing.
// With no server to spare, and the static instance kept across Robolectric tests, the minimum fetch
// interval is not enforced. Only the members the app calls.
package com.google.firebase.remoteconfig;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Takes the app's settings; with no server to spare, their minimum fetch interval is not enforced. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /** Fetches the values from the file, then makes them the active ones. */
    public void fetchAndActivate() {
        Properties fetched = new Properties();
        String file = System.getProperty("firebase.remoteconfig.file");
        if (file != null && Files.exists(Path.of(file))) {
            try (Reader reader = Files.newBufferedReader(Path.of(file))) {
                fetched.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        active = fetched;
    }

    private String value(String key, String staticDefault) {
        return active.getProperty(key, staticDefault);
    }

    public long getLong(String key) {
        // Text that is not a whole number throws NumberFormatException here, unlike Firebase,
        // which answers the static default 0.
        return Long.parseLong(value(key, "0"));
    }

    public double getDouble(String key) {
        return Double.parseDouble(value(key, "0"));
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, reads true here, unlike Firebase, which also takes 1, t, yes,
        // y and on as true.
        return Boolean.parseBoolean(value(key, "false"));
    }

    public String getString(String key) {
        return value(key, "");
    }
}
