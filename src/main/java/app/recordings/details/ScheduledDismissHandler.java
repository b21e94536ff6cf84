/*
 * Guards the reload of scheduled episodes against a screen that is gone or has no model yet.
 */
package app.recordings.details;

import app.content.util.dialog.DialogDismissHandler;

/** Once a dialog raised from the scheduled episodes screen is done, the episodes are loaded again. */
public class ScheduledDismissHandler implements DialogDismissHandler {
    public final ScheduledDetailsFragment fragment;

    public ScheduledDismissHandler(ScheduledDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogDismissed() {
        // A detached fragment, or one without a model, skips the reload, because loading needs
        // both.
        if (fragment.isAdded() && fragment.recordingModel != null) {
            fragment.loadScheduled();
        }
    }
}
