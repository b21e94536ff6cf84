/*
 * A LiveData observer that maps the switch state onto the spinner and onto whether the list can be
 * clicked.
 */
package app.client.core.shared.ui.profile;

import androidx.lifecycle.Observer;

import com.symerex.client.connect.mobile.profile.ProfileActivity;

import app.client.core.shared.content.avatars.ProfileViewModel;

/** Shows the profile selection's spinner and locks its list while a switch runs. */
public class ProfileStateObserver implements Observer<ProfileViewModel.State> {
    private final ProfileActivity activity;

    public ProfileStateObserver(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(ProfileViewModel.State state) {
        // States that arrive before the list exists are ignored.
        if (activity.profileList == null) {
            return;
        }
        // Anything other than SWITCHING, null included, shows the list as idle and clickable.
        boolean switching = state == ProfileViewModel.State.SWITCHING;
        activity.setProgressVisible(switching);
        activity.setItemsClickable(!switching);
    }
}
