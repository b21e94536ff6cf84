/*
 * Static helpers that turn server time and player state into seconds and decide whether start-over
 * is available. A position comes from the session's player when there is one; otherwise a live
 * session falls back to the server clock and any other session to zero. Start-over needs the
 * program's own flag and a start time inside the session's timeshift window.
 */
package app.playback.policy;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.util.ServerClock;

import app.player.timeshift.PlaybackSession;

/**
 * Playback time of a session in seconds: the live time point (now on the server's clock, epoch
 * seconds) and the player's position (absolute epoch seconds for live and recordings, relative for
 * VOD).
 */
public final class PlaybackClock {
    private PlaybackClock() {
    }

    /** The live time point: now on the server's clock, epoch seconds. */
    public static long currentPosition(PlaybackSession session) {
        // Milliseconds are divided by 1000 and the remainder is dropped, so 1000500 ms gives 1000
        // s.
        return ServerClock.getInstance().getCurrentTime() / 1000L;
    }

    /** The player's position; for a live session without a player, the live time point. */
    public static long getCurrentPosition(PlaybackSession session) {
        if (session != null && session.player != null) {
            return session.player.getCurrentPosition();
        }
        // Only a known non-live media type returns 0; a session without a model, or a null
        // session, falls through to the server clock.
        if (session != null && session.sessionModel != null && session.sessionModel.mediaType != MediaConstants.MEDIA_TYPE.LIVE) {
            return 0L;
        }
        return currentPosition(session);
    }

    /** Whether the controller's session has something loaded: playing, paused or buffering. */
    public static boolean isActive(android.support.v4.media.session.MediaControllerCompat controller) {
        android.support.v4.media.session.PlaybackStateCompat state = controller != null ? controller.getPlaybackState() : null;
        if (state == null) {
            return false;
        }
        int code = state.getState();
        // A null controller or state counts as inactive, as do stopped, none, error and every
        // other state.
        return code == android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
                || code == android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
                || code == android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING;
    }

    /** {@link #currentPosition} in milliseconds. */
    public static long current(PlaybackSession session) {
        return currentPosition(session) * 1000L;
    }

    /** Whether the app's clock has been set from the server's time. */
    public static boolean isSynchronized() {
        // An offset of exactly zero reads as not synchronized.
        return ServerClock.getInstance().getOffset() != 0L;
    }

    /**
     * Whether start-over of the program is locked: its start lies before the earliest point the
     * session's timeshift window still holds (the program started too long ago).
     */
    public static boolean isStartOverLocked(com.symerex.client.rest.data.ProgramData program, PlaybackSession session) {
        // With no program, start-over counts as locked; with no session it counts as unlocked, so
        // isStartOverAvailable then depends on the program's flag alone.
        if (program == null) {
            return true;
        }
        if (session == null) {
            return false;
        }
        // The window start is in ms and is cut to seconds before it is compared with start_time.
        // For example, a window start of 1000000 ms and a program start of 999 s give locked.
        long windowStartSeconds = session.timeshift.computeTimeshiftStart(session.timeshift.getChannel()) / 1000L;
        return program.start_time < windowStartSeconds;
    }

    /** Whether the program can be started over in this session now. */
    public static boolean isStartOverAvailable(com.symerex.client.rest.data.ProgramData program, PlaybackSession session) {
        return program != null && program.is_startover_enabled && !isStartOverLocked(program, session);
    }

    /** When the program leaves catch-up, epoch seconds: its end plus its catch-up duration. */
    public static long getEndSeconds(com.symerex.client.rest.data.ProgramData program) {
        // The program must not be null. For example, end_time 5000 and catchup_duration 600 give
        // 5600.
        return program.end_time + program.catchup_duration;
    }
}
