package com.symerex.client.rest.data;

import java.util.List;

/** A recording of the account as the backend describes it. */
public class Recording {
    public String id;
    public String shared_id;
    public String channel_id;
    public String program_id;
    public String name;
    /** Start and end, epoch seconds. */
    public long recording_start_time;
    public long recording_end_time;
    public List<String> sku_id;
}
