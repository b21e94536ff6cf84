/*
 * Builds a catalogue search as a map of query parameters inherited from CacheableRequest and sends
 * it one page at a time. Setters write straight into that map. The kinds to search and the two
 * flags are kept apart and merged only when queryParams builds the call's map. execute then adds
 * the page's offset and limit on top and calls the search API with the request's cache time.
 */
package com.symerex.client.connect.core.ondemand;

import app.client.core.shared.content.request.CacheableRequest;

import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.ContentListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Single;

/** A search of the backend's catalogue over some kinds of items, with optional filters. */
public class SearchRequest extends CacheableRequest {

    /** The kinds of items a search covers. */
    public enum RefType {
        PROGRAM,
        VOD,
        SERIES,
        CHANNEL
    }

    /**
     * Insertion order is kept and addRefType refuses duplicates, so the ref_types value lists the
     * kinds in the order they were first added.
     */
    public final List<RefType> refTypes = new ArrayList<>();
    /** Channels are left out of what is picked from the results (a watch command). */
    public boolean ignoreChannels;

    public SearchRequest() {
    }

    /** A search of a link's parameters: "ref_types" (comma-separated) gives the kinds, the others are sent as they are. */
    public SearchRequest(app.client.connect.shared.core.util.QueryParams queryParams) {
        for (Map.Entry<String, String> param : queryParams.getParams().entrySet()) {
            if ("ref_types".equals(param.getKey())) {
                for (String type : param.getValue().split(",")) {
                    // valueOf throws IllegalArgumentException for an unknown kind, so a link with
                    // ref_types=vod,clip fails to build. "vod , series" works, because each part
                    // is trimmed and upper-cased.
                    addRefType(RefType.valueOf(type.trim().toUpperCase(Locale.US)));
                }
            } else {
                params.put(param.getKey(), param.getValue());
            }
        }
    }

    public void addRefType(RefType refType) {
        if (!refTypes.contains(refType)) {
            refTypes.add(refType);
        }
    }

    /** Sets a parameter of the search (e.g. "genre_list", "child_protection_rating"). */
    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /** Results grouped by the backend (one item per title) when true. */
    public boolean groupResults;
    /** Only items available to play now when true. */
    public boolean availableOnly;

    /** The text searched for. */
    public void setQuery(String query) {
        params.put("query", query);
    }

    public String getQuery() {
        return params.get("query");
    }

    /** The region (market) the results are for. */
    public void setRegion(String region) {
        params.put("regions", region);
    }

    /** Sort fields and their orders, comma-separated (e.g. "start_time,year", "asc,desc"). */
    public void setSort(String fields, String orders) {
        params.put("sort_by", fields);
        params.put("sort_order", orders);
    }

    /** Only results whose field has one of the comma-separated values. */
    public void addFilter(String field, String values) {
        params.put(field, values);
    }

    /** Only results whose numeric field matches the value (times: epoch seconds). */
    public void addNumericFilter(String field, long value) {
        params.put(field, String.valueOf(value));
    }

    /** The page asked for when the request is not fetched page by page (suggestions). */
    public void setPaging(int offset, int limit) {
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
    }

    /** The parameters of the call: the search's, its ref types and the grouping flags. */
    public Map<String, String> queryParams() {
        // Copied so that adding ref_types and the flags never alters the stored parameters. A
        // "ref_types" key stored through addParam is overwritten when kinds are set.
        Map<String, String> query = new java.util.LinkedHashMap<>(params);
        StringBuilder types = new StringBuilder();
        for (RefType type : refTypes) {
            // For example, [VOD, SERIES] gives "vod,series"; with no kinds, no ref_types parameter
            // is sent at all.
            types.append(types.length() > 0 ? "," : "").append(type.name().toLowerCase(Locale.US));
        }
        if (types.length() > 0) {
            query.put("ref_types", types.toString());
        }
        // The flags are sent only when true; false leaves the parameter out rather than sending
        // "false".
        if (groupResults) {
            query.put("group_results", "true");
        }
        if (availableOnly) {
            query.put("available_only", "true");
        }
        return query;
    }

    @Override
    public Single<ContentListResponse> execute(CoreAPI api, int offset, int limit) {
        Map<String, String> query = queryParams();
        // These override any offset and limit left by setPaging, so paged fetches always use the
        // caller's window.
        query.put("offset", String.valueOf(offset));
        query.put("limit", String.valueOf(limit));
        return api.search(cacheTime, query);
    }
}
