/*
 * Extends BlackoutController with callback and session types that expose an overlay binding and
 * the playback position. It also adds a forced-blackout flag and a media controller callback that
 * stops tracking on a playback error. The same session object goes to the superclass and is kept
 * here as positionSource, with the type that can report its position.
 */
package app.player.blackout;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView;

/**
 * The blackout controller of one playback session (phone and main TV player): the
 * {@link BlackoutController} of the channel being played, plus a forced blackout. A playback error
 * stops the tracking.
 */
public class MobiBlackoutController extends BlackoutController {
    /** Binds a blackout overlay to the session's player; returns whether it was shown. */
    public interface BlackoutCallback extends BlackoutController.BlackoutCallback {
        boolean bind(BlackoutOverlayView overlayView);
    }

    /** The session whose position (epoch seconds) is checked against blackout ranges. */
    public interface BlackoutSession extends BlackoutController.BlackoutSession {
        long getPlaybackPosition();
    }

    /**
     * Same object as the session handed to the superclass, kept with the narrower type that offers
     * getPlaybackPosition.
     */
    public final BlackoutSession positionSource;
    /** Set to treat the session as blacked out whatever the ranges say. */
    public boolean forcedBlackout;

    /**
     * Acts only once registered with the session's MediaControllerCompat. A null state is ignored,
     * and only STATE_ERROR triggers stop().
     */
    public final MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (state != null && state.getState() == PlaybackStateCompat.STATE_ERROR) {
                stop();
            }
        }
    };

    public MobiBlackoutController(BlackoutSession positionSource, BlackoutCallback blackoutCallback, BlackoutApi blackoutApi,
                                  Context context, boolean enabled) {
        // The superclass gets the same callback, API, context and enabled flag. The enabled state
        // is read back later through isBlackoutEnabled.
        super(positionSource, blackoutCallback, blackoutApi, context, enabled);
        this.positionSource = positionSource;
    }

    public boolean isBlackoutEnabled() {
        return getBlackoutEnabled();
    }
}
