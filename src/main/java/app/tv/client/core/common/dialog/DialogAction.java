/*
 * A callback shared by the dialog listeners; the show, dismiss and cancel listeners always pass 0
 * as which.
 */
package app.tv.client.core.common.dialog;

import app.logo.EulaDialogHolder;

/** What a dialog event (show, button, dismiss, cancel) does; {@code which} names the button, if any. */
public interface DialogAction {
    void run(EulaDialogHolder holder, int which);
}
