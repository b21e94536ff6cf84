package app.player.blackout;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView;

import app.content.util.logging.Logger;

/**
 * Blackout state of one playback session (phone and main TV player): whether blackout handling is
 * enabled, a forced blackout, and the range checker of the channel being tracked. A playback error
 * stops the tracking.
 */
public class MobiBlackoutController {
    /** Binds a blackout overlay to the session's player; returns whether it was shown. */
    public interface BlackoutCallback {
        boolean bind(BlackoutOverlayView overlayView);
    }

    /** The session whose position is checked against blackout ranges. */
    public interface BlackoutSession {
        long getPlaybackPosition();
    }

    public final BlackoutSession positionSource;
    public final BlackoutCallback blackoutCallback;
    public final BlackoutApiImpl blackoutApi;
    public final Context context;
    public final boolean enabled;
    public BlackoutRangeChecker rangeChecker;
    /** Set to treat the session as blacked out whatever the ranges say. */
    public boolean forcedBlackout;

    public final MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (state != null && state.getState() == PlaybackStateCompat.STATE_ERROR) {
                stop();
            }
        }
    };

    public MobiBlackoutController(BlackoutSession positionSource, BlackoutCallback blackoutCallback, BlackoutApiImpl blackoutApi,
                                  Context context, boolean enabled) {
        this.positionSource = positionSource;
        this.blackoutCallback = blackoutCallback;
        this.blackoutApi = blackoutApi;
        this.context = context;
        this.enabled = enabled;
    }

    public boolean isBlackoutEnabled() {
        return enabled;
    }

    /** Stops tracking: drops the range checker and any forced blackout. */
    public void stop() {
        Logger.getInstance().log("MobiBlackoutController", EventConstants.LogLevel.DEBUG, "stop, forced blackout {}", forcedBlackout);
        rangeChecker = null;
        forcedBlackout = false;
    }
}
