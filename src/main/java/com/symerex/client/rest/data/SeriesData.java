/*
 * Describes a series with its genres, rating and type; through live_children it lists the
 * inventory ids of its episodes on live channels, and live_children stays null when none are sent.
 */
package com.symerex.client.rest.data;

/** A series as the backend describes it. */
public class SeriesData {
    public String id;
    public String name;
    public java.util.List<String> genre_list;
    /** Parental rating, e.g. "TV-14". */
    public String rating;
    /** The series' episodes on the live channels, when the backend gives them. */
    public LiveChildren live_children;

    /** The inventory (playable assets) of a series' live episodes. */
    public static class LiveChildren {
        public java.util.List<String> inventory_ids_list;
    }

    /** The reference type of the series ("series"). */
    public String type;
}
