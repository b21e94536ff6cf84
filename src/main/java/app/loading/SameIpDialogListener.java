/*
 * Dismiss listener for the same-IP error dialog. Its only effect is clearing the fragment's
 * errorDialog reference, so nothing is retried or resumed when the dialog closes.
 */
package app.loading;

import android.content.DialogInterface;

/** Closing the same-IP (409) dialog lets later errors show their dialogs again; playback stays stopped. */
public class SameIpDialogListener implements DialogInterface.OnDismissListener {
    public final BackgroundPlaybackFragment fragment;

    public SameIpDialogListener(BackgroundPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.errorDialog = null;
    }
}
