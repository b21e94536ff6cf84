package app.mobile.client.core.common.di.profile;

import com.symerex.client.rest.data.Profile;

/**
 * Told the outcome of a profile switch that a ProfileController started. This base listener
 * ignores both; the side menu replaces it with one that updates the menu.
 */
public class ProfileStateListener {

    /** The active profile is now {@code profile}. */
    public void onProfileSwitched(Profile profile) {
    }

    /** The switch failed; the previous profile stays active. */
    public void onProfileSwitchFailed(Throwable error) {
    }
}
