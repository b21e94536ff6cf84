/*
 * Handles the buttons of the recording quota alert. Only the action button does anything, and it
 * runs the continue callback; every other button is ignored here.
 */
package app.recording.ui;

import app.content.util.dialog.DialogDismissHandler;
import e.a.a.a.b.dialog.alert.Alert;

/** The quota alert's buttons: continue records anyway; cancel and manage leave the recording unmade. */
public class TimeAvailableListener implements Alert.ButtonListener {
    public final RecordingActions actions;
    public final rx.functions.Action0 onContinue;
    public final DialogDismissHandler recordingHandler;

    public TimeAvailableListener(RecordingActions actions, rx.functions.Action0 onContinue, DialogDismissHandler recordingHandler) {
        this.actions = actions;
        this.onContinue = onContinue;
        this.recordingHandler = recordingHandler;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        // Any other button index falls through without a call, so this listener never makes the
        // recording for those buttons.
        if (which == Alert.BUTTON_ACTION) {
            onContinue.call();
        }
    }
}
