/*
 * Gives every host of the main playback screen a default live check, built on the session in
 * MediaSessionHolder and the server clock.
 */
package app.loading;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.util.ServerClock;

import app.playback.policy.MediaSessionHolder;
import app.playback.policy.PlaybackClock;
import app.player.timeshift.PlaybackHost;
import app.player.timeshift.PlaybackSession;

/**
 * The screen behind the TV UI that hosts the main playback session: it plays at the live point
 * when a live (not catch-up) session is within {@link #LIVE_TOLERANCE_SECONDS} of now.
 */
public interface BackgroundPlaybackView extends PlaybackHost {
    long LIVE_TOLERANCE_SECONDS = 30L;

    @Override
    default boolean isPlayingLive() {
        PlaybackSession session = MediaSessionHolder.getInstance().session;
        // Catch-up sessions and any media type other than live are never treated as live, even at
        // the live edge. A missing session or session model also gives false.
        if (session == null || session.sessionModel == null || session.sessionModel.isCatchup
                || session.sessionModel.mediaType != MediaConstants.MEDIA_TYPE.LIVE) {
            return false;
        }
        long nowSeconds = ServerClock.getInstance().getCurrentTime() / 1000L;
        // The comparison treats the position as epoch seconds. Example: with now at 1000, a
        // position of 975 is 25 s away, within 30, so it counts as live; a position of 960 does
        // not. Math.abs also accepts positions ahead of now.
        return Math.abs(nowSeconds - PlaybackClock.getCurrentPosition(session)) <= LIVE_TOLERANCE_SECONDS;
    }
}
