/*
 * A single enum value, used as the EULA prompt's on-show action, that writes one debug log line.
 */
package app.ui.screen;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import app.logo.EulaDialogHolder;
import app.tv.client.core.common.dialog.DialogAction;

/** Logs that the EULA prompt is on screen. */
public enum ShowAction implements DialogAction {
    ON_SHOW;

    @Override
    public void run(EulaDialogHolder holder, int which) {
        // The holder and the button index are ignored; only the fact that the prompt appeared is
        // logged.
        Logger.getInstance().log("EulaShowState", EventConstants.LogLevel.DEBUG, "EULA prompt shown");
    }
}
