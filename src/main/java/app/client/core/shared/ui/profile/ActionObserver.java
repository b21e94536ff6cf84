/*
 * A LiveData observer of the profile screen's action stream.
 */
package app.client.core.shared.ui.profile;

import androidx.lifecycle.Observer;

import com.symerex.client.connect.mobile.profile.ProfileActivity;

import app.client.core.shared.content.avatars.ProfileViewModel;
import app.deeplink.ActivityNavigator;
import app.deeplink.DeepLinks;
import e.a.a.a.b.dialog.alert.ErrorDialog;

/**
 * Ends the profile selection: after a switch it closes (opening the link it was given, or the home
 * screen when nothing is below it); a failed switch shows its error and the list stays.
 */
public class ActionObserver implements Observer<ProfileViewModel.Action> {
    private final ProfileActivity activity;

    public ActionObserver(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(ProfileViewModel.Action action) {
        // A null action is ignored, and so is any action that arrives once the activity is
        // finishing.
        if (action == null || activity.isFinishing()) {
            return;
        }
        if (action.isSwitched()) {
            // A link the app was opened with waits behind the choice.
            String link = activity.getIntent().getStringExtra("deep_link_url");
            if (link != null) {
                ActivityNavigator.openDeepLink(activity, link);
            } else if (activity.isTaskRoot()) {
                ActivityNavigator.openDeepLink(activity, DeepLinks.getHomeUrl());
            }
            // Finishes in every success case, after any link has been started.
            activity.finish();
        } else {
            // On failure the activity stays open and the dialog shows the error.
            new ErrorDialog.ErrorDialogBuilder(action.error).show(activity);
        }
    }
}
