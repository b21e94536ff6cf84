/*
 * Runs on demand to detach the session's blackout overlay from whatever view group holds it, then
 * clears the session's overlay reference so a later blackout starts with no overlay.
 */
package app.player.playback;

import android.view.ViewGroup;

import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView;

/** Takes the blackout overlay off the player's view when the blackout has ended. */
public class OverlayHideTask implements Runnable {
    public final MediaPlayerController player;

    public OverlayHideTask(MediaPlayerController player) {
        this.player = player;
    }

    @Override
    public void run() {
        BlackoutOverlayView overlay = player.session.blackoutOverlay;
        // The parent check covers an overlay that was never attached or was already removed; the
        // reference is cleared in every case.
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        player.session.blackoutOverlay = null;
    }
}
