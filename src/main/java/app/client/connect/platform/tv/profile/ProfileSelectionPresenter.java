/*
 * Builds its own selection model from the profile manager and supplies SelectionListener for it. A
 * change flows from a profile stream through ProfileChangeSubscriber into the model's listener,
 * and SelectionListener turns it into a bare callback.
 */
package app.client.connect.platform.tv.profile;

import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.tv.profile.ProfileSelectionModel;
import com.symerex.client.rest.data.Profile;

import app.playback.resume.ProfileSelectionCallback;
import app.playback.resume.ScreenController;
import app.tv.ui.fragment.NavigationHost;

/** Profile selection in the TV shell: a change of the active profile goes to the callback. */
public final class ProfileSelectionPresenter {
    /** The model's listener while the shell is started. */
    public static final class SelectionListener implements ProfileSelectionModel.Listener {
        /**
         * Holds the presenter only to reach its callback.
         */
        public final ProfileSelectionPresenter presenter;

        public SelectionListener(ProfileSelectionPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onProfileChanged(Profile profile) {
            // The new profile is not passed on; the callback must fetch the current profile itself
            // if it needs it.
            presenter.callback.onProfileChanged();
        }
    }

    public final ProfileSelectionModel model;
    public final NavigationHost navigator;
    public final ScreenController screenController;
    public final ProfileSelectionCallback callback;

    public ProfileSelectionPresenter(ProfileManager profileManager, NavigationHost navigator,
                                     ScreenController screenController, ProfileSelectionCallback callback) {
        this.model = new ProfileSelectionModel(profileManager);
        this.navigator = navigator;
        this.screenController = screenController;
        this.callback = callback;
    }
}
