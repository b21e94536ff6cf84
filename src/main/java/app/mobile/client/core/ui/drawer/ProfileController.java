/*
 * Holds the profile manager, login controller and a replaceable listener, which together make up
 * the side menu's profile state. isProfileSelected reads that state synchronously. switchProfile
 * starts an asynchronous switch, and its success or failure reaches the listener on the Android
 * main thread, so listener code may touch views.
 */
package app.mobile.client.core.ui.drawer;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.login.ProfileManager;

import app.content.util.logging.Logger;
import app.mobile.client.core.common.di.profile.ProfileStateListener;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The side menu's profile state: whether a profile is selected, and switching the active profile
 * through the {@link ProfileManager}, with the outcome reported to {@link #listener} on the main
 * thread.
 */
public class ProfileController {
    public final ProfileManager profileManager;
    public ProfileStateListener listener;
    public final LoginController loginController;

    public ProfileController(ProfileManager profileManager, ProfileStateListener listener,
                             LoginController loginController) {
        this.profileManager = profileManager;
        this.listener = listener;
        this.loginController = loginController;
    }

    /** True while signed in with an active profile that has been chosen for this session. */
    public boolean isProfileSelected() {
        // All three must hold. A signed-out user, or a profile still waiting to be chosen, counts
        // as not selected even when an active profile exists.
        return loginController.getLoginStatus() == LoginStatus.LoggedIn
                && profileManager.getActiveProfile() != null
                && !profileManager.isProfileSelectionNeeded();
    }

    /** Makes the profile with the given id the active one (switchActiveProfileSingle). */
    public void switchProfile(String profileId) {
        Logger.getInstance().log(ProfileTags.TAG, EventConstants.LogLevel.INFO, "Switching to profile {}", profileId);
        // The subscription starts at once, and each call starts its own switch.
        profileManager.switchActiveProfileSingle(profileId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    // The profile is marked selected before the listener runs, so a listener that
                    // queries isProfileSelected already sees the flag set.
                    profileManager.setProfileSelected(true);
                    listener.onProfileSwitched(profile);
                }, error -> {
                    Logger.getInstance().log(ProfileTags.TAG, EventConstants.LogLevel.ERROR,
                            "Profile switch failed: {}", error.toString());
                    listener.onProfileSwitchFailed(error);
                });
    }
}
