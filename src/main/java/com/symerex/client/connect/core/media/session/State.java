/*
 * Lists the states a playback session moves through: stopped or failed, playing, authorizing,
 * paused and restarting.
 */
package com.symerex.client.connect.core.media.session;

/**
 * Playback flow state of a session. PlaybackSession tests the ordinals: 0 and 1 start
 * authorization at once, 2 and 4 stop the running player first, so the order is fixed.
 */
public enum State {
    STOPPED,
    ERROR,
    PLAYING,
    AUTHORIZING_PLAYBACK,
    PAUSED,
    RESTARTING_PLAYBACK
}
