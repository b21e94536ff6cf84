/*
 * Resumes playback when the dialog closes, but only if the overlay has a playback controller and
 * that controller is paused, so a stream that kept playing is left alone.
 */
package app.loading;

import app.content.util.dialog.DialogDismissHandler;

/** Once a recording request's dialog is dismissed, playback under the overlay resumes. */
public class PlayContentAction implements DialogDismissHandler {
    public final PlaybackOverlayFragment fragment;

    public PlayContentAction(PlaybackOverlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogDismissed() {
        if (fragment.playbackController != null && fragment.playbackController.isPaused()) {
            fragment.playbackController.resumePlayback();
        }
    }
}
