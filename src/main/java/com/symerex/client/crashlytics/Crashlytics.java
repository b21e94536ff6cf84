/*
 * Keeps crash-report context in static fields: a key-value map, a user id and a bounded queue of
 * log lines. Each field has its own thread guard: the map is synchronized, the id is volatile, and
 * log locks on the class.
 */
package com.symerex.client.crashlytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's crash-report context: custom keys and the user id attached to crash reports. No crash
 * reporting service is linked into this build, so the context is kept here for the log and tests.
 */
public final class Crashlytics {
    /**
     * Insertion-ordered, so setting an existing key replaces its value but keeps its place. Null
     * values are accepted, so a null result can mean an absent key or a stored null.
     */
    private static final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());
    private static volatile String userIdentifier;

    private Crashlytics() {}

    private static final java.util.Deque<String> lines = new java.util.ArrayDeque<>();

    /** Keeps a log line for the next crash report (the latest 64). */
    public static synchronized void log(String line) {
        // Caps the queue at 64: the 65th line drops the oldest before it is appended.
        if (lines.size() == 64) {
            lines.removeFirst();
        }
        lines.addLast(line);
    }

    public static void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public static String getCustomKey(String key) {
        return customKeys.get(key);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static String getUserIdentifier() {
        return userIdentifier;
    }
}
