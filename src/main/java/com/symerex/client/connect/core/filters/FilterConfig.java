/*
 * Holds rating and genre option lists in public fields. The getters swap a null field for a fresh
 * empty list, so adding to that list never changes the config.
 */
package com.symerex.client.connect.core.filters;

import java.util.ArrayList;
import java.util.List;

import app.filter.FilterOption;

/** The content filters the client config offers ("filter_config"): rating and genre choices. */
public class FilterConfig {
    public List<FilterOption> ratings = new ArrayList<>();
    public List<FilterOption> genres = new ArrayList<>();

    public List<FilterOption> getRatings() {
        return ratings != null ? ratings : new ArrayList<>();
    }

    public List<FilterOption> getGenres() {
        return genres != null ? genres : new ArrayList<>();
    }
}
