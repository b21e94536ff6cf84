/*
 * An Rx success callback for one switch: it hands the profile the switch emitted to the view
 * model's onSwitched, which marks the selection and posts IDLE and a successful Action.
 */
package app.client.core.shared.content.avatars;

import com.symerex.client.rest.data.Profile;

import rx.functions.Action1;

/** Success of the profile selection's switch to one profile: tells the view model. */
public class SwitchProfileAction implements Action1<Profile> {
    private final ProfileViewModel viewModel;
    private final String profileId;

    public SwitchProfileAction(ProfileViewModel viewModel, String profileId) {
        this.viewModel = viewModel;
        this.profileId = profileId;
    }

    @Override
    public void call(Profile profile) {
        viewModel.onSwitched(profile);
    }
}
