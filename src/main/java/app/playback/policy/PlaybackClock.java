package app.playback.policy;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.util.ServerClock;

import app.player.timeshift.PlaybackSession;

/**
 * Playback time of a session in seconds: the player's position (absolute epoch seconds for live and
 * recordings, relative for VOD); for a live session without a player, the server time.
 */
public final class PlaybackClock {
    private PlaybackClock() {
    }

    public static long currentPosition(PlaybackSession session) {
        if (session != null && session.player != null) {
            return session.player.getCurrentPosition();
        }
        if (session != null && session.sessionModel != null && session.sessionModel.mediaType != MediaConstants.MEDIA_TYPE.LIVE) {
            return 0L;
        }
        return ServerClock.getInstance().getCurrentTime() / 1000L;
    }
}
