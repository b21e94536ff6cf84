/*
 * Resets the player views after playback has stopped. It hides the buffering spinner and the
 * play-next button and removes the postroll image from layout.
 */
package app.loading;

import android.view.View;

/** Clears the player views after playback was stopped: spinner, play-next button and postroll art. */
public class ResetPlaybackUiRunnable implements Runnable {
    public final BackgroundPlaybackFragment fragment;

    public ResetPlaybackUiRunnable(BackgroundPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The view may already be gone when this runs. Without a view there is nothing to reset,
        // and the view fields below are not touched.
        if (fragment.getView() == null) {
            return;
        }
        BackgroundPlaybackFragment.hideBufferingSpinner(fragment);
        fragment.hidePlayNextButton();
        fragment.postrollImageView.setVisibility(View.GONE);
    }
}
