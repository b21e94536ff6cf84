/*
 * Wraps the fragment's exitPlayback as a Runnable, so an alert can run it.
 */
package app.ui.playback2;

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

/** Leaves the phone player (an alert that stopped playback was answered or closed). */
public final class StopPlaybackAction implements Runnable {
    public final MobilePlaybackFragment fragment;

    public StopPlaybackAction(MobilePlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.exitPlayback();
    }
}
