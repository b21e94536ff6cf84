/*
 * Holds the backend's configuration as one JSON object, which update swaps whole, and reads
 * settings from it by key with type conversion. Absent keys, JSON nulls and values of the wrong
 * kind give the caller's default or null instead of throwing. The instance lives on AppManager. It
 * also hands out the REST connector and a lazily built database provider from the injected
 * component.
 */
package app.content.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symerex.client.connect.core.AppManager;

import app.di.recording.AppComponent;

/**
 * The client configuration the backend sends at startup (also called ClientConfig): typed
 * lookups by key, with defaults while a key is absent.
 */
public class ConfigManager {
    private final AppComponent component;
    /**
     * volatile, so a swap by update is seen by reads on other threads. Because it starts empty,
     * every lookup before the first update returns its default.
     */
    private volatile JsonObject config = new JsonObject();

    public ConfigManager(AppComponent component) {
        this.component = component;
    }

    public static ConfigManager getInstance() {
        return AppManager.configManager;
    }

    /** Replaces the configuration with the one fetched from the backend. */
    public void update(JsonObject newConfig) {
        // A null config clears all settings rather than keeping the old ones.
        config = newConfig != null ? newConfig : new JsonObject();
    }

    public JsonObject getConfig() {
        return config;
    }

    /** The object under the key read into the given class (its defaults where the key is missing). */
    public <T> T getConfig(String key, Class<T> type) {
        JsonElement e = config.get(key);
        // A string value is itself parsed as JSON, so a setting sent as the text of an object
        // reads like the object. Anything that is still not an object becomes an empty object, so
        // the result has the type's defaults.
        JsonElement value = e != null && e.isJsonPrimitive() ? com.google.gson.JsonParser.parseString(e.getAsString()) : e;
        return new com.google.gson.Gson().fromJson(value != null && value.isJsonObject() ? value : new JsonObject(), type);
    }

    public boolean has(String key) {
        JsonElement e = config.get(key);
        // A JSON null counts as absent.
        return e != null && !e.isJsonNull();
    }

    public JsonElement getValue(String key) {
        return config.get(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        if (!has(key)) {
            return defaultValue;
        }
        JsonElement e = config.get(key);
        // Objects and arrays come back as their JSON text.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        try {
            // Gson's conversion throws on an object, an array or a non-numeric string, and those
            // fall back to the default. A string "12" still reads as 12.
            return has(key) ? config.get(key).getAsInt() : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        try {
            return has(key) ? config.get(key).getAsLong() : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            // A string or number is read with Boolean.parseBoolean, so "yes" or 1 gives false
            // rather than the default.
            return has(key) ? config.get(key).getAsBoolean() : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public boolean isEnabled(String key) {
        return getBoolean(key, false);
    }

    /** The factory of the backend's REST services (the app's REST connector). */
    public com.symerex.client.rest.MobiRestConnector getServiceFactory() {
        return component.restClient();
    }

    private DatabaseProvider databaseProvider;

    /** The app's local databases. */
    public synchronized DatabaseProvider getDatabaseProvider() {
        // Built once, on the first call; synchronized so that two threads cannot create two
        // providers.
        if (databaseProvider == null) {
            databaseProvider = new DatabaseProvider(component.context());
        }
        return databaseProvider;
    }

    /** The object setting as an org.json object, or null when the key is absent or not an object. */
    public org.json.JSONObject getJSONObject(String key) {
        JsonObject value = getJsonObject(key);
        try {
            // Copied into org.json by way of its JSON text.
            return value != null ? new org.json.JSONObject(value.toString()) : null;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public JsonObject getJsonObject(String key) {
        return has(key) && config.get(key).isJsonObject() ? config.getAsJsonObject(key) : null;
    }

    /** The setting read as an object of the type (Gson field names), or null when absent or unreadable. */
    public <T> T getObject(String key, Class<T> type) {
        if (!has(key)) {
            return null;
        }
        try {
            // Any parse failure, including a type mismatch, gives null.
            return new com.google.gson.Gson().fromJson(config.get(key), type);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
