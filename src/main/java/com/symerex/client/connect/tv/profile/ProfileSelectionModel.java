/*
 * Answers whether a profile is active by asking the ProfileManager for the active id. It also
 * holds the listener and the rx subscription, which callers assign directly.
 */
package com.symerex.client.connect.tv.profile;

import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;

/**
 * The TV shell's view of the active profile: whether one is chosen, and a listener told of profile
 * changes while {@link #profileSubscription} is held.
 */
public class ProfileSelectionModel {
    /** Told when another profile becomes active. */
    public interface Listener {
        void onProfileChanged(Profile profile);
    }

    public final ProfileManager profileManager;
    public Listener listener;
    public rx.Subscription profileSubscription;

    public ProfileSelectionModel(ProfileManager profileManager) {
        this.profileManager = profileManager;
    }

    public boolean isProfileSelected() {
        String id = profileManager.getActiveProfileId();
        // Both null and the empty string count as no profile selected.
        return id != null && !id.isEmpty();
    }

    public void unsubscribe() {
        if (profileSubscription != null) {
            profileSubscription.unsubscribe();
            // Cleared so that a repeat call does nothing and a new subscription can be stored
            // later.
            profileSubscription = null;
        }
    }
}
