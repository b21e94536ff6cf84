/*
 * Remembers the last sign-in state and acts only on a change from signed in to signed out. On that
 * change it dismisses and drops any emergency alert it holds, then the navigator resets to the
 * main UI.
 */
package app.playback.resume;

import android.content.Context;

import com.symerex.client.connect.core.login.ProfileManager;

import app.client.connect.platform.tv.eas.EasAlertState;
import app.tv.ui.fragment.NavigationHost;

/**
 * Reacts to sign-in changes in the TV shell: signing out returns to the main menu, whose tabs then
 * offer sign-in. Holds the emergency alert shown for the signed-in account, if any.
 */
public final class LoginStatusHandler {
    public final Context context;
    public final NavigationHost navigator;
    public final ScreenController screenController;
    public final ProfileManager profileManager;
    public EasAlertState easAlert;
    /**
     * Null until the first report, so a first report of signed out does nothing.
     */
    public Boolean loggedIn;

    public LoginStatusHandler(Context context, NavigationHost navigator, ScreenController screenController,
                              ProfileManager profileManager) {
        this.context = context;
        this.navigator = navigator;
        this.screenController = screenController;
        this.profileManager = profileManager;
    }

    public void onLoginStatus(boolean loggedIn) {
        Boolean before = this.loggedIn;
        this.loggedIn = loggedIn;
        // For example, true followed by false resets the UI once, while false followed by false,
        // or a first false, does nothing.
        if (!loggedIn && Boolean.TRUE.equals(before)) {
            if (easAlert != null) {
                easAlert.dismiss();
                easAlert = null;
            }
            navigator.resetAndShowUi();
        }
    }
}
