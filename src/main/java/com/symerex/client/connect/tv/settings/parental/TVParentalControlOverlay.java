/*
 * Holds only the ChannelChangeDirection enum, a two-value direction with no fields or behaviour.
 */
package com.symerex.client.connect.tv.settings.parental;

/** The TV parental-control overlay's shared types: the direction of a channel change. */
public class TVParentalControlOverlay {
    /** Channel up or down (CH±, DPAD and PAGE keys). */
    public enum ChannelChangeDirection {
        DIRECTION_UP, DIRECTION_DOWN
    }
}
