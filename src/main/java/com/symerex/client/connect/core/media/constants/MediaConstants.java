/*
 * A non-instantiable holder for one enum; reordering its constants changes their ordinals, e.g.
 * VOD is 1.
 */
package com.symerex.client.connect.core.media.constants;

/** Media constants shared by the player code. */
public final class MediaConstants {
    private MediaConstants() {
    }

    /** The kind of media a session plays. Callers switch on the ordinal, so the order is fixed. */
    public enum MEDIA_TYPE {
        LIVE,
        VOD,
        RECORDING
    }
}
