/*
 * Brings the player views in line with playback. When the fragment's media controller reports
 * STATE_PLAYING, it hides the buffering spinner and the network error. In any other state it
 * changes nothing, and likewise when the fragment is detached, has no view, or has no controller.
 */
package app.loading;

/** Brings the player views in line with the play state: no spinner or error while playing. */
public class UiUpdateRunnable implements Runnable {
    public final BackgroundPlaybackFragment fragment;

    public UiUpdateRunnable(BackgroundPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Each check guards the next one: the controller is checked before its playback state is
        // read, and that state is null-checked before getState.
        if (fragment.isAdded() && fragment.getView() != null && fragment.mediaController != null
                && fragment.mediaController.getPlaybackState() != null
                && fragment.mediaController.getPlaybackState().getState() == android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING) {
            BackgroundPlaybackFragment.hideBufferingSpinner(fragment);
            fragment.hideNetworkError();
        }
    }
}
