/*
 * Reads and writes one boolean under KEY; a key that was never written reads as false, so a new
 * install counts as not agreed.
 */
package app.content.util.agreement;

import tv.client.app.core.connect.common.SharedPrefsManager;

/**
 * Whether the user has accepted the Terms of Service on this device; kept in the app's
 * preferences.
 */
public class AgreementState {
    /**
     * Changing this name makes earlier acceptances read as false.
     */
    static final String KEY = "terms_of_service_agreed";

    public boolean isAgreed() {
        return SharedPrefsManager.getInstance().preferences.getBoolean(KEY, false);
    }

    /** Stores the acceptance (or its withdrawal). */
    public void setAgreed(boolean agreed) {
        SharedPrefsManager.getInstance().preferences.edit().putBoolean(KEY, agreed).apply();
    }
}
