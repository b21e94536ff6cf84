/*
 * Singleton wrapper over the default SharedPreferences of AppManager.appContext. getInstance looks
 * the preferences up on every call and rebuilds the wrapper when that object differs from the
 * cached one, so the instance follows the context. All writes go through one shared Editor and
 * apply, so disk writes happen asynchronously.
 */
package tv.client.app.core.connect.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.symerex.client.connect.core.AppManager;

/**
 * The app's default shared preferences, with the few flags the startup keeps in them.
 */
public class SharedPrefsManager {
    private static SharedPrefsManager instance;

    public final SharedPreferences prefs;
    /** Another name callers use for {@link #prefs}. */
    public final SharedPreferences preferences;
    /**
     * Made once per wrapper and reused; each apply on it commits everything pending on that
     * editor.
     */
    public final SharedPreferences.Editor editor;

    private SharedPrefsManager(SharedPreferences prefs) {
        this.prefs = prefs;
        this.preferences = prefs;
        this.editor = prefs.edit();
    }

    public static synchronized SharedPrefsManager getInstance() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppManager.appContext);
        // Identity check: a different preferences object means a new wrapper and a new editor.
        if (instance == null || instance.prefs != prefs) {
            instance = new SharedPrefsManager(prefs);
        }
        return instance;
    }

    public boolean isVidSelected() {
        // Any stored string, even an empty one, counts as selected.
        return prefs.getString("selected_vid", null) != null;
    }

    public void setEulaAccepted(boolean accepted) {
        editor.putBoolean("eula_accepted", accepted).apply();
    }

    /** The id of the channel last watched, or null. */
    public static String getLastChannelId() {
        return getInstance().prefs.getString("last_channel_id", null);
    }

    public static void setLastChannelId(String channelId) {
        getInstance().editor.putString("last_channel_id", channelId).apply();
    }

    public boolean isEulaAccepted() {
        return prefs.getBoolean("eula_accepted", false);
    }

    /** Whether the user has signed (accepted) the EULA on this device. */
    public boolean isSignedIn() {
        // Returns the same value as isEulaAccepted; nothing about accounts is read.
        return isEulaAccepted();
    }

    /** Makes sure the preferences are loaded before the main screen reads them. */
    public void init() {
        // The result is discarded; the call only forces the stored values to be read.
        prefs.getAll();
    }

    /** Asks the main screen to go back to its home page when it shows next. */
    public void setGoHome(boolean goHome) {
        editor.putBoolean("go_home", goHome).apply();
    }

    /** Whether the Live tab shows the guide timeline (the stored pref_epg_mode_enabled). */
    public boolean isEpgMode() {
        return prefs.getBoolean("pref_epg_mode_enabled", false);
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }
}
