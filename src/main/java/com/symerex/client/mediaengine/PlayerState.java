/*
 * Six player states as plain constants, ordered from OPENING to ERROR.
 */
package com.symerex.client.mediaengine;

/** States a player goes through, from opening a stream to closing it. */
public enum PlayerState {
    OPENING,
    PLAY,
    PAUSE,
    STOP,
    CLOSED,
    ERROR
}
