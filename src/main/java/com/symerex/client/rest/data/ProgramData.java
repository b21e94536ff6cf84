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
    public List<String> offer_ids;
}
