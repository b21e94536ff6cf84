/*
 * Dismiss listener that clears the quota wall's shown flag so that waiting hints can appear again.
 * When the dialog was raised from the profile screen, it then pops that screen.
 */
package app.playback.resume;

import android.content.DialogInterface;

import app.recording.ui.ProfileFragment;

/**
 * Closes the quota downgrade dialog: when it was raised over the profile (DVR) screen, that screen
 * is popped so it is opened again with the new quota.
 */
public final class DowngradeDismissListener implements DialogInterface.OnDismissListener {
    public final TvControllerFragment fragment;
    public final boolean fromProfileScreen;

    public DowngradeDismissListener(TvControllerFragment fragment, boolean fromProfileScreen) {
        this.fragment = fragment;
        this.fromProfileScreen = fromProfileScreen;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        com.symerex.client.connect.core.AppManager.appComponent.getQuotaWall().shown = false;
        FragmentNavigator navigator = (FragmentNavigator) fragment.presenter;
        // The pop happens only if the profile screen is still the current one, so a screen that
        // replaced it is left alone; a null presenter skips the pop.
        if (fromProfileScreen && navigator != null && navigator.mCurrentFragment instanceof ProfileFragment) {
            navigator.goBack();
        }
    }
}
