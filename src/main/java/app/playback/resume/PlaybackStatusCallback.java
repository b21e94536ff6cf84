/*
 * Maps playback states to the shell's spinner: buffering shows it, and any other state or null
 * hides it.
 */
package app.playback.resume;

import android.support.v4.media.session.PlaybackStateCompat;

/** Shows the shell's spinner while the main session buffers and hides it otherwise. */
public final class PlaybackStatusCallback {
    public final TvControllerFragment fragment;

    public PlaybackStatusCallback(TvControllerFragment fragment) {
        this.fragment = fragment;
    }

    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        // While there is no spinner view, states are ignored, so a buffering state that arrives
        // then is not applied later.
        if (fragment.loadingSpinner == null) {
            return;
        }
        if (state != null && state.getState() == PlaybackStateCompat.STATE_BUFFERING) {
            fragment.showSpinner();
        } else {
            fragment.hideSpinner();
        }
    }
}
