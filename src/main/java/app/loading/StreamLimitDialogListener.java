/*
 * Dismiss listener for the stream-limit error dialog. Its only effect is clearing the fragment's
 * errorDialog reference, so closing the dialog neither retries nor resumes playback.
 */
package app.loading;

import android.content.DialogInterface;

/** Closing the stream-limit (412) dialog lets later errors show their dialogs again; playback stays stopped. */
public class StreamLimitDialogListener implements DialogInterface.OnDismissListener {
    public final BackgroundPlaybackFragment fragment;

    public StreamLimitDialogListener(BackgroundPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.errorDialog = null;
    }
}
