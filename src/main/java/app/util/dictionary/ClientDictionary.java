/*
 * Resolves UI strings, preferring a string map fetched from the backend over the app's own
 * resources. The map is keyed by resource entry name, so getString(int) turns an id into its name
 * before the lookup and falls back to the app's string on a miss. The nested Loader fills the map
 * through setEntries; until then every lookup misses and the resource-based calls return the app's
 * strings. Several methods are aliases of getString or lookup under the names other screens call.
 */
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
    /**
     * A ConcurrentHashMap lets lookups run while the loader replaces entries from another thread;
     * it rejects null keys and values.
     */
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    /** Loads the dictionary from the backend when it has not been loaded yet. */
    public final Loader loader = new Loader();

    public ClientDictionary(Context context) {
        this.context = context;
    }

    public static ClientDictionary getInstance() {
        return AppManager.getAppComponent().clientDictionary();
    }

    /** Replaces the entries with those fetched from the backend. */
    public void setEntries(Map<String, String> values) {
        // The map is cleared first so no entry of an earlier map survives, and pairs with a null
        // key or value are skipped because the map would throw on them.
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
        // An empty map counts as not loaded, so a backend answer with no usable entries makes
        // every load fetch again.
        return !entries.isEmpty();
    }

    /** The dictionary's value for a key, or null. */
    public String lookup(String key) {
        return key == null ? null : entries.get(key);
    }

    /** The dictionary's value for a key, or "" when it has none. */
    public String getString(String key) {
        return getStringOrDefault(key, "");
    }

    /** The dictionary's value for a key, or the default when it has none. */
    public String getStringOrDefault(String key, String defaultValue) {
        String value = lookup(key);
        return value != null ? value : defaultValue;
    }

    public String getString(int resId) {
        String value;
        try {
            // The dictionary is keyed by the resource's entry name, so R.string.search_no_results
            // is looked up under search_no_results.
            value = entries.get(context.getResources().getResourceEntryName(resId));
        } catch (Resources.NotFoundException e) {
            value = null;
        }
        return value != null ? value : context.getString(resId);
    }

    public String getString(int resId, Object... args) {
        // Formatting with String.format happens after the dictionary or app string is chosen, so a
        // dictionary value has to carry the same placeholders as the app's string.
        return String.format(getString(resId), args);
    }

    /** The string with each key of the map (e.g. "{PRODUCT}") replaced by its value. */
    public String getFormatted(int resId, Map<String, String> values) {
        String text = getString(resId);
        for (Map.Entry<String, String> e : values.entrySet()) {
            // Keys are replaced literally and in the map's iteration order, and a null value
            // removes its placeholder.
            text = text.replace(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return text;
    }

    /** The string of resId with each placeholder key of the map (e.g. "{PROFILE_NAME}") replaced by its value. */
    public String getFormattedString(int resId, java.util.Map<String, String> values) {
        String text = getString(resId);
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                text = text.replace(e.getKey(), e.getValue() != null ? e.getValue() : "");
            }
        }
        return text;
    }

    /** The text of a string resource (the dictionary's, else the app's); the settings screens' name for {@link #getString(int)}. */
    public String getText(int resId) {
        return getString(resId);
    }

    /** The text of a key (see {@link #translate(String)}). */
    public String getText(String key) {
        return translate(key);
    }

    /** The dictionary's own value for a key, or null when it has none (no fallback to the app's strings). */
    public String getValue(String key) {
        return lookup(key);
    }

    public String translate(int resId) {
        return getString(resId);
    }

    /** The text of a key: the dictionary's, else the app's string of that name, else the key itself. */
    public String translate(String key) {
        String value = lookup(key);
        // A null key returns null, and a dictionary hit is returned without touching the
        // resources.
        if (value != null || key == null) {
            return value;
        }
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier returns 0 when the app has no string of that name, and then the key itself
        // becomes the text.
        return resId != 0 ? context.getString(resId) : key;
    }

    /** Loads the backend's dictionary for the device language. */
    public class Loader {
        /** Emits the dictionary once it is loaded (at once when it already is). */
        public rx.Observable<ClientDictionary> load() {
            // This emits the instance at once without a request, and a map that is already loaded
            // is never refreshed here.
            if (isLoaded()) {
                return rx.Observable.just(ClientDictionary.this);
            }
            // Subscribing on the io scheduler starts the request off the caller's thread.
            return fetch()
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .toObservable();
        }

        /** Fetches the backend's dictionary for the device language and takes its entries. */
        public rx.Single<ClientDictionary> fetch() {
            return AppManager.getAppComponent().restClient().getCoreServices()
                    .getDictionary(java.util.Locale.getDefault().getLanguage())
                    .map(json -> {
                        Map<String, String> values = new java.util.HashMap<>();
                        for (Map.Entry<String, com.google.gson.JsonElement> e : json.entrySet()) {
                            // Only primitive values become entries: nested objects, arrays and
                            // JSON nulls are dropped, and numbers or booleans are kept in their
                            // string form.
                            if (e.getValue().isJsonPrimitive()) {
                                values.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                        // The entries are replaced inside the map step, before this instance is
                        // emitted to the subscriber.
                        setEntries(values);
                        return ClientDictionary.this;
                    });
        }
    }
}
