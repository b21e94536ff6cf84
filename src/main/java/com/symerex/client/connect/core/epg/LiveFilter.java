/*
 * Holds one guide filter's values in public fields with no checks, so any of them may be null.
 */
package com.symerex.client.connect.core.epg;

import java.util.List;

/**
 * A filter of the TV guide, from the client config's "epg_filters": its name, the channels it
 * keeps (none listed: all), or the genres or category of a catalogue page it opens instead.
 */
public class LiveFilter {
    public String display_name;
    public List<String> channel_ids;
    public List<String> genre_list;
    public String category;
}
