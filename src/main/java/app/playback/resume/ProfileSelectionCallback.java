/*
 * Resets the shell to its main UI when the profile changes, but only while the fragment is
 * attached and has a presenter; otherwise the change is ignored.
 */
package app.playback.resume;

/** Told by the profile selection when another profile became active: back to the main menu. */
public final class ProfileSelectionCallback {
    public final TvControllerFragment fragment;

    public ProfileSelectionCallback(TvControllerFragment fragment) {
        this.fragment = fragment;
    }

    public void onProfileChanged() {
        if (fragment.presenter != null && fragment.isAdded()) {
            fragment.presenter.resetAndShowUi();
        }
    }
}
