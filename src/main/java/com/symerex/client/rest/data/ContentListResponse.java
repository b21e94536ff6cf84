/*
 * Holds one page of a content list. total counts the whole list while items holds only this page,
 * so items.size() below total means more pages exist. Item is one shape for every kind of entry,
 * with ref_type telling the kind.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/** One page of a content list (recommendations or search results) and the size of the whole list. */
public class ContentListResponse {
    public int total;
    /**
     * Initialized empty, so a response built in code never has a null list.
     */
    public List<Item> items = new ArrayList<>();

    /** One item of the list: a movie ("vod") or a series; search results also a channel or a program. */
    public static class Item {
        /**
         * Tells which kind in the class comment the item is, and so which of the fields below
         * apply.
         */
        public String ref_type;
        public String id;
        public String name;
        /** Length in seconds (movies). */
        public Long duration;
        public String rating;
        public List<String> genre_list;
        /** Search results: the channel (channels, programs), its number (channels). */
        public String channel_id;
        public int number;
        /** Search results (programs): start and end in epoch seconds, the series it belongs to. */
        public long start_time;
        public long end_time;
        public String series_id;
        /** Programs: whether it can be watched after it ends (catch-up), and for how many seconds after. */
        public boolean is_catchup_enabled;
        /**
         * Example: catchup_duration 3600 with end_time E keeps the program watchable until E +
         * 3600 epoch seconds.
         */
        public long catchup_duration;
        /** Search results: "movies", "tv", "news", "sports" or "music". */
        public String category;
        /** Details pages: the synopsis; episodes: their season and number. */
        public String description;
        /**
         * Primitives, so an item that is not an episode reads 0 for both.
         */
        public int season_number;
        public int episode_number;
    }
}
