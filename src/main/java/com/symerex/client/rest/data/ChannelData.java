/*
 * Describes one channel of the line-up with its identity, packages, timeshift, region, blackout
 * and trick-play rules; the snake_case fields match the backend's JSON keys.
 */
package com.symerex.client.rest.data;

import java.util.List;

/** A channel as the backend describes it. */
public class ChannelData {
    public String id;
    public String ref_id;
    public String media_id;
    public int number;
    public String name;
    public String logo;
    /** Ids of the packages (offers) that carry the channel. */
    public List<String> offer_ids;
    /**
     * Named attribute lists of the channel, each a field name with its values.
     */
    public List<ExtendedMetaData> extended_metadata;
    /** Length of the channel's own timeshift buffer; 0 when it has none. */
    public long timeshift_duration;
    public String media_aspect_ratio;
    /**
     * Boxed, so it can hold null as a third state, unlike the primitive flags around it, which
     * read false when unset.
     */
    public Boolean is_timeshift_enabled;
    public boolean has_schedule;
    /** Whether the channel may be watched out of home. */
    public boolean out_of_home_available;
    /** Region codes allowed to watch the channel; empty: everywhere. */
    public List<String> allowed_regions;
    /** Whether the channel code must also be among the allowed regions. */
    public boolean region_restricted;
    /** Whether the channel has blackouts to track while it plays. */
    public boolean is_blackout_enabled;
    /** Trick-play limits ("NO_FF": no fast forward); null when the backend sends none. */
    public List<String> playback_restrictions;
    /** The line-up (market) the channel belongs to. */
    public String lineup_id;
    public String network;
    public boolean is_catchup_enabled;
}
