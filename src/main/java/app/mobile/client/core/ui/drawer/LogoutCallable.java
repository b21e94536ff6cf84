/*
 * Calls logout() on the calling thread, then returns a fixed value.
 */
package app.mobile.client.core.ui.drawer;

import java.util.concurrent.Callable;

/**
 * Signs out through the controller's {@link com.symerex.client.connect.core.login.LoginController};
 * its listeners (the main screen's session) then go back to the launcher.
 */
public class LogoutCallable implements Callable<Object> {
    private final ProfileController controller;

    public LogoutCallable(ProfileController controller) {
        this.controller = controller;
    }

    @Override
    public Object call() {
        controller.loginController.logout();
        // The value carries no meaning; a returned result only marks that logout() finished
        // without throwing.
        return Boolean.TRUE;
    }
}
