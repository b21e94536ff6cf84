package app.error;

import e.a.a.a.b.dialog.alert.Alert;
import rx.functions.Action0;

/**
 * Button listener of an error dialog that runs the given action (retry or restart) when a button
 * reported to it is clicked; a null action does nothing.
 */
public class ErrorDialogAction implements Alert.ButtonListener {
    private final Action0 action;

    public ErrorDialogAction(Action0 action) {
        this.action = action;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        if (action != null) {
            action.call();
        }
    }
}
