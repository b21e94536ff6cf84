/*
 * Runs the same reload as after an add. The updated profile is not read, and ProfileReload blocks
 * the calling thread until the whole list has been fetched again; a failed fetch is only logged.
 */
package app.tv.client.connect.core.account;

import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;

import rx.functions.Action1;

/**
 * After a profile was updated: reloads the profiles from the backend on the calling thread, so the
 * list and (when it was the active one) the active profile show the change.
 */
public class ProfileUpdatedAction implements Action1<Profile> {
    private final ProfileManager profileManager;

    public ProfileUpdatedAction(ProfileManager profileManager) {
        this.profileManager = profileManager;
    }

    @Override
    public void call(Profile profile) {
        ProfileReload.reload(profileManager);
    }
}
