/*
 * Reuses the profile details screen for creating the first profile. At construction it puts the
 * admin profile, as Gson JSON under "selected profile", into the fragment's arguments, and it
 * returns its own title.
 */
package app.profile.ui;

import android.os.Bundle;

import com.google.gson.Gson;
import com.symerex.client.connect.core.login.ProfileManager;

/**
 * Completes the account's first (admin) profile, which has no nickname or avatar yet: the profile
 * details screen editing that profile.
 */
public class ProfileCreateFragment extends ProfileDetailsFragment {

    public ProfileCreateFragment() {
        Bundle args = new Bundle();
        // The arguments are set in the constructor, so the admin profile is read when the fragment
        // is created, not when it is shown.
        args.putString("selected profile", new Gson().toJson(ProfileManager.getInstance().getAdminProfile()));
        setArguments(args);
    }

    @Override
    public String getTitle() {
        return "Create Profile";
    }
}
