/*
 * Describes one on-demand asset: its length, trick-play limits, skus and expiry, rating, metadata
 * and, for an episode, its series and season. Gson fills the rating from either the
 * child_protection_rating key or the rating key.
 */
package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** An on-demand asset as the backend describes it. */
public class VideoOnDemandData {
    public String id;
    public String name;
    /** Length in seconds. */
    public Long duration;
    /** Trick-play limits ("NO_FF": no fast forward); null when the backend sends none. */
    public List<String> playback_restrictions;
    public List<String> sku_ids;
    /** Expiry, epoch seconds. */
    public long expires;
    /** Parental rating, e.g. "PG-13" (the backend stand-in's data calls it "rating"). */
    @SerializedName(value = "child_protection_rating", alternate = {"rating"})
    public String child_protection_rating;
    public String media_aspect_ratio;
    public List<ExtendedMetaData> extended_metadata_attribute;
    public List<String> genre_list;
    /** The series an episode belongs to, or null. */
    public String series_name;
    /** For an episode on demand: its series and season. */
    public String series_id;
    /**
     * Boxed, so a movie can leave it null while an episode carries its season.
     */
    public Integer season_number;
    public String description;

    /** The year the movie came out. */
    public String year;
}
