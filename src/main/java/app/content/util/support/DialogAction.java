/*
 * Adapts a Runnable to an alert's button listener; the dialog and the pressed button's index are
 * ignored, so every button runs the same action.
 */
package app.content.util.support;

import e.a.a.a.b.dialog.alert.Alert;

/** Any button of an alert runs the given action. */
public final class DialogAction implements Alert.DialogListener {
    public final Runnable action;

    public DialogAction(Runnable action) {
        this.action = action;
    }

    @Override
    public void onDialogButton(Alert dialog, int which) {
        action.run();
    }
}
