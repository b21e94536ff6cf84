/*
 * Holds a lifecycle listener and a login listener that both clear the static force-tune flag:
 * going to the background or signing out ends it. Foreground state is tracked in a field that
 * starts true, and the feature flag is read fresh on each isEnabled call.
 */
package app.client.connect.platform.tv.startup;

import android.content.Context;

import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.session.AppStateListener;

import app.client.connect.platform.tv.eas.EasAlertState;
import app.di.recording.AppComponent;

/**
 * Emergency alerts (EAS) on TV, registered once per process when the "eas_enabled" flag is on:
 * it follows the app's foreground state and the sign-in state; signing out or going to the
 * background ends a force-tune.
 */
public class EasAlertHandler {
    public final Context context;
    public final AppComponent component;
    public boolean registered;
    public LoginController loginController;
    public boolean foreground = true;

    public final AppStateListener lifecycleListener = new AppStateListener() {
        @Override
        public void onBackground(boolean isDeepSleep) {
            foreground = false;
            // Cleared on any move to the background, deep sleep or not.
            EasAlertState.forceTuneActive = false;
        }

        @Override
        public void onForeground(boolean isDeepSleep, boolean isFirstLaunch) {
            // Returning to the foreground does not restore a force-tune.
            foreground = true;
        }
    };

    public final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedOut() {
            EasAlertState.forceTuneActive = false;
        }
    };

    public EasAlertHandler(Context context, AppComponent component) {
        this.context = context;
        this.component = component;
    }

    public boolean isEnabled() {
        return FeatureFlags.isEnabled("eas_enabled");
    }
}
