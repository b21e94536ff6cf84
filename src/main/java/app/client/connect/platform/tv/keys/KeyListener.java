/*
 * Base key reactions, meant to be subclassed: BACK navigates back and every other key goes
 * unhandled.
 */
package app.client.connect.platform.tv.keys;

import android.view.KeyEvent;

import app.playback.resume.FlowRouter;
import app.tv.ui.fragment.NavigationHost;

/** A TV screen's reactions to the remote keys its {@link KeyHandlerImpl} passes on; by default BACK goes back a screen. */
public class KeyListener {
    public final NavigationHost navigator;
    public final FlowRouter flowRouter;

    public KeyListener(NavigationHost navigator, FlowRouter flowRouter) {
        this.navigator = navigator;
        this.flowRouter = flowRouter;
    }

    /** BACK was released; true when handled. */
    public boolean onBackPressed() {
        // Always reports handled after going back, so KeyHandlerImpl treats every BACK release as
        // consumed.
        navigator.goBack();
        return true;
    }

    /** Any other key (down and up); true when handled. */
    public boolean onKey(KeyEvent event) {
        return false;
    }
}
