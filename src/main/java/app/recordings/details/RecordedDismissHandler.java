/*
 * Guards the reload against a screen that is gone or has no model yet.
 */
package app.recordings.details;

import app.content.util.dialog.DialogDismissHandler;

/** Once a dialog raised from the recorded episodes screen is done, the episodes are loaded again. */
public class RecordedDismissHandler implements DialogDismissHandler {
    public final RecordedDetailsFragment fragment;

    public RecordedDismissHandler(RecordedDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogDismissed() {
        // A detached fragment, or one without a model, skips the reload, because loading needs
        // both.
        if (fragment.isAdded() && fragment.recordingModel != null) {
            fragment.loadDetails();
        }
    }
}
