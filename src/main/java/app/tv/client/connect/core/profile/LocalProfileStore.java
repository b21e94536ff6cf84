/*
 * Keeps a list of profile entries on the device in shared preferences, serialized with Gson as a
 * LocalProfiles object. Changes affect only the list in memory until save is called, and load
 * replaces that list with whatever is stored.
 */
package app.tv.client.connect.core.profile;

import com.google.gson.Gson;
import com.symerex.client.connect.core.profile.LocalProfileData;

import java.util.LinkedList;

import tv.client.app.core.connect.common.SharedPrefsManager;

/**
 * The profiles remembered on this device (most recent first), kept as JSON in the shared
 * preferences under "local_profiles". Loaded when created; {@link #save()} writes them back.
 */
public class LocalProfileStore {

    /** The stored list. */
    public static class LocalProfiles {
        /**
         * Gson writes the field name as the JSON key, so renaming this field would lose the stored
         * entries.
         */
        public LinkedList<LocalProfileData> local_profiles = new LinkedList<>();
    }

    private static final String KEY = "local_profiles";
    private static final Gson GSON = new Gson();

    private final SharedPrefsManager sharedPrefsManager;
    public LocalProfiles localProfiles = new LocalProfiles();

    public LocalProfileStore(SharedPrefsManager sharedPrefsManager) {
        this.sharedPrefsManager = sharedPrefsManager;
        load();
    }

    public void load() {
        String json = sharedPrefsManager.prefs.getString(KEY, null);
        LocalProfiles loaded = json == null ? null : GSON.fromJson(json, LocalProfiles.class);
        // A missing preference, a JSON null, or a stored object without the list all fall back to
        // an empty list, so local_profiles is not null after load.
        localProfiles = loaded != null && loaded.local_profiles != null ? loaded : new LocalProfiles();
    }

    public void save() {
        sharedPrefsManager.prefs.edit().putString(KEY, GSON.toJson(localProfiles)).apply();
    }

    /** Stores the entry in place of the profile's earlier one (or first, when it has none). */
    public void put(LocalProfileData data) {
        LocalProfileData old = getLocalProfile(data.profile_id);
        // This is an identity check: putting the same stored object again does nothing, so it
        // keeps its position, while a different object with the same id replaces the old entry and
        // moves to the front.
        if (old != data) {
            localProfiles.local_profiles.remove(old);
            localProfiles.local_profiles.addFirst(data);
        }
    }

    /** The stored entry of the profile, or null. */
    public LocalProfileData getLocalProfile(String profileId) {
        for (LocalProfileData data : localProfiles.local_profiles) {
            // Ids match without regard to case, so "AB" finds an entry stored as "ab"; entries
            // without an id never match, and a null profileId matches nothing.
            if (data.profile_id != null && data.profile_id.equalsIgnoreCase(profileId)) {
                return data;
            }
        }
        return null;
    }
}
