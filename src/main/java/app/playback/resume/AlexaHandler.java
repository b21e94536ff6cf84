/*
 * Follows sign-in through a listener that the constructor registers on the login controller.
 * release unregisters that same listener instance, so each handler is paired with one release.
 * signedIn changes on every login or logout event.
 */
package app.playback.resume;

import android.content.Context;

import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;

/**
 * The voice assistant (Alexa) link of the TV shell, made only when its feature flag is on: it
 * follows the sign-in state, which decides whether voice commands may act for the account.
 */
public final class AlexaHandler {
    public final Context context;
    public final LoginController loginController;
    /**
     * Stays false until the first login event; the constructor does not seed it from the
     * controller's current state.
     */
    public boolean signedIn;
    public final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedIn() {
            signedIn = true;
        }

        @Override
        public void onLoggedOut() {
            signedIn = false;
        }
    };

    public AlexaHandler(Context context, LoginController loginController) {
        this.context = context;
        this.loginController = loginController;
        loginController.registerListener(loginListener);
    }

    public void release() {
        loginController.unregisterListener(loginListener);
    }
}
