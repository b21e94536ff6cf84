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
    public final SharedPreferences.Editor editor;

    private SharedPrefsManager(SharedPreferences prefs) {
        this.prefs = prefs;
        this.preferences = prefs;
        this.editor = prefs.edit();
    }

    public static synchronized SharedPrefsManager getInstance() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppManager.appContext);
        if (instance == null || instance.prefs != prefs) {
            instance = new SharedPrefsManager(prefs);
        }
        return instance;
    }

    public boolean isVidSelected() {
        return prefs.getString("selected_vid", null) != null;
    }

    public void setEulaAccepted(boolean accepted) {
        editor.putBoolean("eula_accepted", accepted).apply();
    }

    public boolean isEulaAccepted() {
        return prefs.getBoolean("eula_accepted", false);
    }
}
