/*
 * Describes one scheduled program: its time window, catch-up, start-over and timeshift rights,
 * rating, offers, and series or movie details.
 */
package com.symerex.client.rest.data;

import java.util.List;

/** A program of a channel's schedule as the backend describes it. */
public class ProgramData {
    public String id;
    public String channel_id;
    public String name;
    public long start_time;
    public long end_time;
    /** Length in seconds. */
    public long duration;
    public boolean is_catchup_enabled;
    /** How long the program stays in catch-up after it ends, seconds. */
    public long catchup_duration;
    public String child_protection_rating;
    public String media_aspect_ratio;
    /** Whether the program can be started over while it airs. */
    public boolean is_startover_enabled;
    /** The program can be paused and sought back within the channel's timeshift buffer. */
    public boolean is_timeshift_enabled;
    /**
     * Holds the same field_name/field_value pairs as a channel's extended_metadata, under a
     * different key.
     */
    public List<ExtendedMetaData> extended_metadata_attribute;
    public List<String> offer_ids;
    /** PROGRAM, EVENT or MOVIE. */
    public String type;
    public String series_id;
    public String series_name;
    /**
     * Initialized empty, unlike the other lists, so genre_list is never null on an object built in
     * code.
     */
    public List<String> genre_list = new java.util.ArrayList<>();
    public boolean is_recording_enabled;
    public String subcategory;

    /** The year a movie program came out. */
    public String year;
    /** Season and episode numbers of an episode, or null. */
    public Integer season_number;
    /**
     * Boxed, so a program that is not an episode can leave it null instead of reading a real 0.
     */
    public Integer episode_number;
}
