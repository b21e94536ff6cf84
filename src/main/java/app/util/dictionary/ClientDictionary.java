package app.util.dictionary;

import android.content.Context;
import android.content.res.Resources;

import com.symerex.client.connect.core.AppManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UI strings supplied by the backend's dictionary, keyed by resource name; a string the
 * dictionary lacks falls back to the app's own resource.
 */
public class ClientDictionary {
    private final Context context;
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    public ClientDictionary(Context context) {
        this.context = context;
    }

    public static ClientDictionary getInstance() {
        return AppManager.getAppComponent().clientDictionary();
    }

    /** Replaces the entries with those fetched from the backend. */
    public void setEntries(Map<String, String> values) {
        entries.clear();
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    entries.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    public boolean isLoaded() {
        return !entries.isEmpty();
    }

    /** The dictionary's value for a key, or null. */
    public String lookup(String key) {
        return key == null ? null : entries.get(key);
    }

    public String getString(int resId) {
        String value;
        try {
            value = entries.get(context.getResources().getResourceEntryName(resId));
        } catch (Resources.NotFoundException e) {
            value = null;
        }
        return value != null ? value : context.getString(resId);
    }

    public String getString(int resId, Object... args) {
        return String.format(getString(resId), args);
    }

    public String translate(int resId) {
        return getString(resId);
    }
}
