/*
 * Returns focus to the guide's content view once the recording-check dialog is dismissed.
 */
package e.a.a.a.a.guide;

import com.symerex.client.connect.core.epg.EpgContentView;

import app.content.util.dialog.DialogDismissHandler;

/** After the recording check's dialog, focus goes back to the guide. */
public class RecordingCheckCallback implements DialogDismissHandler {
    public final FullGuideFragment fragment;

    public RecordingCheckCallback(FullGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogDismissed() {
        // Either object may be gone by the time the dialog closes. In that case nothing is focused
        // and nothing throws.
        if (fragment.epgFragment != null && fragment.epgFragment.contentView != null) {
            ((EpgContentView) fragment.epgFragment.contentView).restoreFocus();
        }
    }
}
