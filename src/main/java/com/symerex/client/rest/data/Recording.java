/*
 * Describes one recording: the program and channel it came from, its window, status and expiry,
 * the profile that scheduled it and its series ties.
 */
package com.symerex.client.rest.data;

import java.util.List;

/** A recording of the account as the backend describes it. */
public class Recording {
    public String id;
    public String shared_id;
    public String channel_id;
    public String program_id;
    /** The id of the recorded media. */
    public String media_id;
    public String name;
    /** Start and end, epoch seconds. */
    public long recording_start_time;
    public long recording_end_time;
    public List<String> sku_id;
    /** "ongoing" while it records, "recorded" when done. */
    public String recording_status;
    /** Expiry, epoch seconds (0: none). */
    public long expiry_time;
    /** The name of the profile that scheduled the recording. */
    public String profile_name;
    public String child_protection_rating;
    public String media_aspect_ratio;
    /** The series the recorded program belongs to (null: none). */
    public String series_id;
    public String series_name;
    /** Whether the recording was made by a series recording (every airing of the series). */
    public boolean is_series_recording;
    /** Seconds recorded after the program's end, as text (empty: none). */
    public String post_roll_duration = "";
}
