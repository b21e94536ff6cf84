/*
 * Wraps one private SharedPreferences file behind text and boolean getters. set() writes the
 * values and get() reads them back as text whatever type was stored, so getBoolean parses that
 * text. The static helpers take the key name from a string resource and go through the shared
 * instance.
 */
package app.content.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Developer override settings, kept in their own preferences file ("config_overrides"); a key
 * that was never set reads as the given default.
 */
public class PreferenceStore {
    private static PreferenceStore instance;
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        // The application context keeps the cached instance from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("config_overrides", Context.MODE_PRIVATE);
    }

    /**
     * synchronized stops two threads from each creating an instance; only the first caller's
     * context is ever used.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    /** The stored value as text, or the default. */
    public String get(String key, String defaultValue) {
        // getAll() returns the stored object of any type, so a Boolean true reads back as "true",
        // and anything set() stored as text, such as the Integer 5, reads as "5".
        Object value = prefs.getAll().get(key);
        return value != null ? String.valueOf(value) : defaultValue;
    }

    /** Stores a value; null removes the key. */
    public void set(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** The override named by a string resource, or null when it is not set. */
    public static String getString(int keyRes) {
        android.content.Context context = com.symerex.client.connect.core.AppManager.getContext();
        return getInstance(context).get(context.getString(keyRes), null);
    }

    /** The on/off override named by a string resource, or null when it is not set. */
    public static Boolean getBoolean(int keyRes) {
        android.content.Context context = com.symerex.client.connect.core.AppManager.getContext();
        return getInstance(context).getBoolean(context.getString(keyRes), null);
    }

    public String getString(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        String value = get(key, null);
        // Boolean.valueOf is true only for "true" in any letter case, so a stored "yes" or "1"
        // reads as false rather than as the default.
        return value != null ? Boolean.valueOf(value) : defaultValue;
    }
}
