/*
 * A shared, stateless button listener for an alert that only writes a debug log entry with the
 * clicked button's value.
 */
package app.player.playback;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import e.a.a.a.b.dialog.alert.Alert;

/** The OK of the "program no longer airing" alert: nothing more to do than note it; one shared instance. */
public final class ProgramAlertListener implements Alert.ButtonListener {
    public static final ProgramAlertListener INSTANCE = new ProgramAlertListener();

    /**
     * Private, so INSTANCE is the only object; it holds no state, so one object serves every
     * alert.
     */
    private ProgramAlertListener() {
    }

    @Override
    public void onDialogButtonClicked(int which) {
        Logger.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "Program no longer airing alert closed ({})", which);
    }
}
