package com.symerex.client.rest.data;

import java.util.List;

/** An on-demand asset as the backend describes it. */
public class VideoOnDemandData {
    public String id;
    public String name;
    /** Length in seconds. */
    public Long duration;
    public List<String> sku_ids;
    public List<ExtendedMetaData> extended_metadata_attribute;
    public List<String> genre_list;
    /** Parental rating, e.g. "PG-13". */
    public String rating;
    public String description;

    /** The year the movie came out. */
    public String year;
}
