/*
 * Hides the fragment's inline network error; when the fragment has no error layout set, a run does
 * nothing.
 */
package app.loading;

import android.view.View;

/** Hides the inline network error message. */
public class HideNetworkErrorRunnable implements Runnable {
    public final BackgroundPlaybackFragment fragment;

    public HideNetworkErrorRunnable(BackgroundPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.networkErrorLayout != null) {
            fragment.networkErrorLayout.setVisibility(View.GONE);
        }
    }
}
