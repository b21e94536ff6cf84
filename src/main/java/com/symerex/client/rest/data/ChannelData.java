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
    public List<ExtendedMetaData> extended_metadata;
    /** Length of the channel's own timeshift buffer; 0 when it has none. */
    public long timeshift_duration;
    public Boolean is_timeshift_enabled;
    public boolean has_schedule;
    /** The line-up (market) the channel belongs to. */
    public String lineup_id;
}
