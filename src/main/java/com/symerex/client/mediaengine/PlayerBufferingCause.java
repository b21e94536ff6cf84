/*
 * Four buffering causes; declaration order fixes each constant's ordinal value.
 */
package com.symerex.client.mediaengine;

/** Why a player is buffering, as it reports in its buffering state's extras. */
public enum PlayerBufferingCause {
    NEW_SESSION,
    SEEK,
    NETWORK,
    UNKNOWN
}
