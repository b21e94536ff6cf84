/*
 * Handles the result of one profile save for a details fragment. Both outcomes first hide the
 * overlay's loading state; a success then leaves the page and an error is passed on to the
 * fragment's save-error handling.
 */
package app.profile.ui;

import com.symerex.client.rest.data.Profile;

import app.playback.resume.FragmentNavigator;
import app.playback.resume.TvControllerFragment;
import rx.SingleSubscriber;

/**
 * The answer to a profile save: the loading state ends; a saved profile closes the details page,
 * a failure shows the network dialog with retry.
 */
public class ProfileSaveResultAction extends SingleSubscriber<Profile> {
    public final ProfileDetailsFragment fragment;

    public ProfileSaveResultAction(ProfileDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Profile profile) {
        ((TvControllerFragment) fragment.overlayController).hideLoadingState();
        // Without a navigator the page stays open, although the loading state has already been
        // hidden.
        if (fragment.uiFragmentInterface != null) {
            ((FragmentNavigator) fragment.uiFragmentInterface).popFragment(true);
        }
    }

    @Override
    public void onError(Throwable error) {
        ((TvControllerFragment) fragment.overlayController).hideLoadingState();
        // String.valueOf turns a null message into the text "null", so showSaveError always
        // receives a string; the throwable is passed along too.
        ProfileDetailsFragment.showSaveError(fragment, String.valueOf(error.getMessage()), error);
    }
}
