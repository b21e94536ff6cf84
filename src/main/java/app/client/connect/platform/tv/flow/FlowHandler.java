/*
 * Builds the deep-link router and the TV action handler it delegates to, once per shell. They
 * share the activity, navigator, screen controller, login controller and config. Only the router,
 * not the navigator, is kept as a field.
 */
package app.client.connect.platform.tv.flow;

import android.app.Activity;

import com.symerex.client.connect.core.login.LoginController;

import app.client.connect.platform.core.deeplink.DeepLinkRouter;
import app.content.util.ConfigManager;
import app.playback.resume.ScreenController;
import app.playback.resume.TvControllerFragment;
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler;
import app.tv.ui.fragment.NavigationHost;

/** The TV shell's deep-link flow: its {@link #router} routes each link the shell receives to the TV's deep-link actions. */
public class FlowHandler {
    public final String tag = "FlowHandler";
    public final Activity activity;
    public final ScreenController screenController;
    public final LoginController loginController;
    public final ConfigManager config;
    public final DeepLinkRouter router;

    public FlowHandler(Activity activity, NavigationHost navigator, ScreenController screenController,
                       LoginController loginController, ConfigManager config) {
        this.activity = activity;
        this.screenController = screenController;
        this.loginController = loginController;
        this.config = config;
        // The screen controller must be a TvControllerFragment, or this cast throws
        // ClassCastException during construction.
        this.router = new DeepLinkRouter(navigator, new TVDeeplinkActionHandler(activity, navigator,
                (TvControllerFragment) screenController, loginController, config));
    }
}
