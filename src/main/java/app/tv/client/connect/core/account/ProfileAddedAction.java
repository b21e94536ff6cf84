/*
 * Action run with the added profile. It never reads the profile because the reload fetches the
 * whole list, and it waits on the calling thread until that fetch ends or fails.
 */
package app.tv.client.connect.core.account;

import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;

import rx.functions.Action1;

/**
 * After a profile was added: reloads the profile list (the signed-in profile stays active) on the
 * calling thread, so the new profile is listed when the add completes.
 */
public class ProfileAddedAction implements Action1<Profile> {
    private final ProfileManager profileManager;

    public ProfileAddedAction(ProfileManager profileManager) {
        this.profileManager = profileManager;
    }

    @Override
    public void call(Profile profile) {
        ProfileReload.reload(profileManager);
    }
}
