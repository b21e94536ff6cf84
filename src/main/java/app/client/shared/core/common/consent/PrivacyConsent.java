/*
 * Base of a per-profile consent toggle. Subclasses fix the names, and every read or write looks up
 * the active profile again. Each profile therefore keeps its own boolean, and switching profiles
 * switches the answer without new instances.
 */
package app.client.shared.core.common.consent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;

import app.util.dictionary.ClientDictionary;
import tv.client.app.core.connect.common.SharedPrefsManager;

/**
 * One privacy choice of the active profile (allowed or not, "not" until the user allows it), kept
 * in the app's preferences. Its section is offered when its feature flag is on and the dictionary
 * has its text.
 */
public abstract class PrivacyConsent {
    private final String key;
    private final String flag;
    private final String textKey;

    protected PrivacyConsent(String key, String flag, String textKey) {
        this.key = key;
        this.flag = flag;
        this.textKey = textKey;
    }

    /**
     * For example, key "personalized_ads" with profile "p7" gives "consent_personalized_ads_p7".
     * With no active profile the key ends in "_" and is shared by all such cases.
     */
    private String preferenceKey() {
        String profileId = AppManager.getAppComponent().profileManager().getActiveProfileId();
        return "consent_" + key + "_" + (profileId == null ? "" : profileId);
    }

    public boolean isAllowed() {
        // An unset preference reads as false, so a profile that never answered counts as not
        // allowed.
        return SharedPrefsManager.getInstance().preferences.getBoolean(preferenceKey(), false);
    }

    public void setAllowed(boolean allowed) {
        SharedPrefsManager.getInstance().preferences.edit().putBoolean(preferenceKey(), allowed).apply();
    }

    /** Whether the privacy settings offer this choice. */
    public boolean isSectionVisible() {
        // An empty dictionary text hides the section even when the flag is on.
        return FeatureFlags.isEnabled(flag) && !ClientDictionary.getInstance().getStringOrDefault(textKey, "").isEmpty();
    }
}
