/*
 * Stores a profile's recent queries as one newline-joined string in SharedPreferences, reading and
 * rewriting the whole string on each change. The synchronized methods keep one instance's
 * read-modify-write steps from interleaving.
 */
package app.base.lib.core.util.search;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent searches of one profile, newest first and each once, kept in the app's preferences
 * (key "recent_searches_" plus the profile id).
 */
public class RecentSearches {
    /** The most searches remembered; the oldest drop out. */
    public static final int MAX_ENTRIES = 10;
    private static final String SEPARATOR = "\n";

    private final SharedPreferences preferences;
    private final String key;

    public RecentSearches(SharedPreferences preferences, String profileId) {
        this.preferences = preferences;
        // A null profile id gives the bare prefix as the key, shared by every instance made
        // without a profile.
        this.key = "recent_searches_" + (profileId == null ? "" : profileId);
    }

    /** The searches, newest first. */
    public synchronized List<String> getAll() {
        List<String> out = new ArrayList<>();
        String stored = preferences.getString(key, "");
        // Blank pieces are skipped, so a missing or empty value yields an empty list rather than
        // one empty entry.
        for (String entry : stored.split(SEPARATOR)) {
            if (!entry.trim().isEmpty()) {
                out.add(entry);
            }
        }
        return out;
    }

    /** Puts the query first (moving an earlier equal one, case aside); blank queries are ignored. */
    public synchronized void add(String query) {
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        // Newlines inside the query become spaces, so one entry never splits into two when read
        // back.
        String entry = query.trim().replace(SEPARATOR, " ");
        List<String> all = getAll();
        // Walking backward keeps the remaining indexes valid after each removal. With [news,
        // Sport] stored, adding " sport" stores [sport, news].
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).equalsIgnoreCase(entry)) {
                all.remove(i);
            }
        }
        all.add(0, entry);
        // With 10 entries stored, adding a new query drops the oldest, keeping 10.
        while (all.size() > MAX_ENTRIES) {
            all.remove(all.size() - 1);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString(key, String.join(SEPARATOR, all)).apply();
    }

    /** Forgets every search. */
    public synchronized void clear() {
        preferences.edit().remove(key).apply();
    }
}
