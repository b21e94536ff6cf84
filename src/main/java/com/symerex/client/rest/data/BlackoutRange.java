/*
 * Holds one blackout window of a channel: start_time and end_time bound it in epoch seconds, and
 * type decides how value is read.
 */
package com.symerex.client.rest.data;

/** One blackout of a channel from the backend: its time range (epoch seconds), kind and value. */
public class BlackoutRange {
    public String channel_id;
    public long start_time;
    public long end_time;
    /** "MEDIA", "IMAGE" or "TEXT". */
    public String type;
    /** The alternate media id (MEDIA), the image URL (IMAGE) or empty. */
    public String value;
    /** Whether media controls (pause, seek) are restricted during it rather than the whole program. */
    public boolean partial;
}
