/*
 * Overrides the base listener so BACK is left unhandled and GUIDE is swallowed while the screen's
 * title reads exactly "Guide".
 */
package app.client.connect.platform.tv.keys;

import android.view.KeyEvent;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import app.playback.resume.FlowRouter;
import app.tv.ui.fragment.NavigationHost;

/**
 * Keys of a screen that handles BACK itself (it unwinds its own popups and panels): GUIDE is
 * taken while the guide is the screen, so no second guide opens over it.
 */
public class FragmentKeyListener extends KeyListener {
    /** The screen's title ("Guide" while the guide panel shows). */
    public interface TitleSource {
        String getTitle();
    }

    public final TitleSource titleSource;

    public FragmentKeyListener(TitleSource titleSource, NavigationHost navigator, FlowRouter flowRouter) {
        super(navigator, flowRouter);
        this.titleSource = titleSource;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false makes KeyHandlerImpl report BACK as unhandled, and the base goBack never
        // runs.
        return false;
    }

    @Override
    public boolean onKey(KeyEvent event) {
        // Matches down and up events alike and compares case-sensitively; a null title never
        // matches.
        if (event.getKeyCode() == KeyEvent.KEYCODE_GUIDE && "Guide".equals(titleSource.getTitle())) {
            // Logs once for each consumed event, so one press logs for its down and again for its
            // up.
            Logger.getInstance().log("FragmentKeyListener", EventConstants.LogLevel.DEBUG, "GUIDE on {}", titleSource.getTitle());
            return true;
        }
        return false;
    }
}
