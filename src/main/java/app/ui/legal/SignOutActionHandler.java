/*
 * An Alert button listener that acts only on the action button; any other button returns with
 * nothing changed.
 */
package app.ui.legal;

import android.app.Activity;
import android.content.Intent;

import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.mobile.login.LoginActivity;

import e.a.a.a.b.dialog.alert.Alert;

/**
 * The "Yes" of the TV sign-out question: signs out (the shell goes back to its menu) and opens the
 * sign-in screen.
 */
public class SignOutActionHandler implements Alert.ButtonListener {
    public final SettingsMenuFragment fragment;
    public final Activity activity;

    public SignOutActionHandler(SettingsMenuFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        if (which != Alert.BUTTON_ACTION) {
            return;
        }
        // Order: the last logged-in profile is recorded, then the fragment's login controller logs
        // out, then the sign-in activity starts from the held activity. That activity is not
        // finished here.
        ProfileManager.setLastLoggedInProfile();
        fragment.loginController.logout();
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
