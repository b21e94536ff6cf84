package app.player.timeshift;

/** The screen hosting a playback session. */
public interface PlaybackHost {
    /** Whether the host is playing at the live point. */
    boolean isPlayingLive();
}
