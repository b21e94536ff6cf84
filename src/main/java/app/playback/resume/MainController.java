/*
 * Passes each sign-in event from its listener through applyLoginState, first to the status handler
 * and then to the navigator's current screen. The navigator passed in is cast to
 * FragmentNavigator, so it has to be one. release only clears the purchase flow's pending
 * operation, and registering the listener is left to the shell.
 */
package app.playback.resume;

import android.app.Activity;

import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;

import app.client.connect.platform.tv.profile.ProfileSelectionPresenter;
import app.loading.BackgroundPlaybackFragment;
import app.tv.ui.fragment.NavigationHost;

/**
 * Joins the TV shell's sign-in, profile selection and purchase handlers; the shell registers
 * {@link #loginListener} while it is started.
 */
public final class MainController {
    public final Activity activity;
    public final NavigationHost navigator;
    public final BackgroundPlaybackFragment backgroundFragment;
    public final ProfileSelectionPresenter profileSelectionPresenter;
    public final LoginController loginController;
    public final LoginStatusHandler loginStatusHandler;
    public final VendingHandler vendingHandler;

    public final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedIn() {
            applyLoginState(true);
        }

        @Override
        public void onLoggedOut() {
            applyLoginState(false);
        }
    };

    public MainController(Activity activity, NavigationHost navigator, BackgroundPlaybackFragment backgroundFragment,
                          ProfileSelectionPresenter profileSelectionPresenter, LoginController loginController,
                          LoginStatusHandler loginStatusHandler, VendingHandler vendingHandler) {
        this.activity = activity;
        this.navigator = navigator;
        this.backgroundFragment = backgroundFragment;
        this.profileSelectionPresenter = profileSelectionPresenter;
        this.loginController = loginController;
        this.loginStatusHandler = loginStatusHandler;
        this.vendingHandler = vendingHandler;
    }

    /** Passes the sign-in state on to the status handler and the screen shown. */
    public void applyLoginState(boolean loggedIn) {
        // The status handler runs first; the current fragment is read only after it returns.
        loginStatusHandler.onLoginStatus(loggedIn);
        FragmentNavigator fragmentNavigator = (FragmentNavigator) navigator;
        // When no screen is shown yet, no screen is told, but the status handler has already been
        // updated.
        if (fragmentNavigator.mCurrentFragment != null) {
            fragmentNavigator.mCurrentFragment.onLoginStateChanged(loggedIn);
        }
    }

    /** Drops what the handlers hold once the shell stops. */
    public void release() {
        // Only the pending purchase operation is dropped; the other handlers keep their state.
        vendingHandler.purchaseFlow.pendingOperation = null;
    }
}
