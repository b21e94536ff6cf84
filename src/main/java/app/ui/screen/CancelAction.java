/*
 * An enum with a single value, so IGNORE is one shared no-op action that every EULA prompt can
 * use.
 */
package app.ui.screen;

import app.logo.EulaDialogHolder;
import app.tv.client.core.common.dialog.DialogAction;

/** Cancelling the EULA prompt (Back) only closes it: the EULA stays unaccepted and is asked again. */
public enum CancelAction implements DialogAction {
    IGNORE;

    @Override
    public void run(EulaDialogHolder holder, int which) {
    }
}
