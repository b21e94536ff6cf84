/*
 * Runs on demand to attach the given overlay to the player view's container, filling it in both
 * directions, and to pause the player if it is playing at that moment.
 */
package app.player.playback;

import android.view.ViewGroup;

import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView;
import com.symerex.client.mediaengine.PlayerState;

/** Shows the blackout overlay over the player's view and keeps the player paused under it. */
public class PauseOnBlackout implements Runnable {
    public final MediaPlayerController player;
    public final BlackoutOverlayView overlayView;

    public PauseOnBlackout(MediaPlayerController player, BlackoutOverlayView overlayView) {
        this.player = player;
        this.overlayView = overlayView;
    }

    @Override
    public void run() {
        ViewGroup container = player.session.playerView.getContainer();
        // The overlay is added only when it has no parent, so a repeated run never adds the same
        // view twice, which a ViewGroup rejects. With no container the overlay stays detached, but
        // the pause below still happens.
        if (overlayView.getParent() == null && container != null) {
            container.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Only a player in the PLAY state is paused; a missing player or any other state is left
        // alone.
        if (player.playerInstance != null && player.playerInstance.getState() == PlayerState.PLAY) {
            player.pausePlayback();
        }
    }
}
