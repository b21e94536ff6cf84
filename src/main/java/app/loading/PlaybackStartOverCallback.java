/*
 * Runs after the start-over-expired dialog. It builds a ResumePlaybackTask from the overlay's
 * navigator and controller and calls start(false), which replays the saved item or falls back to a
 * live channel, without showing loading.
 */
package app.loading;

import rx.functions.Action0;

/** After the "start-over expired" dialog: the overlay's screen goes back to live TV. */
public class PlaybackStartOverCallback implements Action0 {
    public final PlaybackOverlayFragment fragment;

    public PlaybackStartOverCallback(PlaybackOverlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        new ResumePlaybackTask(fragment.uiFragmentInterface, fragment.overlayController).start(false);
    }
}
