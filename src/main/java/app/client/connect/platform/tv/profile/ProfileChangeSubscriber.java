/*
 * An Rx action for a profile stream that forwards to whatever listener the model holds at the
 * time.
 */
package app.client.connect.platform.tv.profile;

import com.symerex.client.connect.tv.profile.ProfileSelectionModel;
import com.symerex.client.rest.data.Profile;

import rx.functions.Action1;

/** Passes each profile change to the model's listener, if one is set. */
public final class ProfileChangeSubscriber implements Action1<Profile> {
    public final ProfileSelectionModel model;

    public ProfileChangeSubscriber(ProfileSelectionModel model) {
        this.model = model;
    }

    @Override
    public void call(Profile profile) {
        // The listener is read on every call, so setting or clearing it later takes effect; with
        // none set, the change is dropped.
        if (model.listener != null) {
            model.listener.onProfileChanged(profile);
        }
    }
}
