/*
 * Bundles what the suggestion list needs. The recent searches are read from the source once, at
 * construction, so the provider keeps that instance even if the source's field changes later.
 */
package com.symerex.client.connect.core.search.suggestion;

import com.symerex.client.connect.core.ondemand.SearchRequest;

import app.base.lib.core.util.search.RecentSearches;
import app.base.lib.core.util.search.SuggestionSource;

/**
 * What the suggestion list shows: the suggestion request (its query set per keyword), the source
 * that answers it, and the recent searches shown for an empty keyword.
 */
public class SuggestionProvider {
    /** Which list is shown: the recent searches or the backend's suggestions. */
    public enum Type {
        RECENT,
        SUGGESTION
    }

    /**
     * Shared with the caller, so setting its query here changes the same request the caller holds.
     */
    public final SearchRequest request;
    public final SuggestionSource source;
    public final RecentSearches recentSearches;

    public SuggestionProvider(SearchRequest request, SuggestionSource source) {
        this.request = request;
        this.source = source;
        this.recentSearches = source.recentSearches;
    }
}
