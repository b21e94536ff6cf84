/*
 * Builds the query-string filters for a content list. A null filter is left out, so with both
 * fields null the map is empty.
 */
package app.query;

import java.util.LinkedHashMap;
import java.util.Map;

/** Filters of a content list query: the item types (comma-separated) and the hidden flag. */
public class ContentQuery {
    public String types;
    public String hidden;

    /** The filters set, by their backend names. */
    public Map<String, String> params() {
        // LinkedHashMap keeps types ahead of hidden. Only null is skipped, so an empty string is
        // still sent.
        Map<String, String> params = new LinkedHashMap<>();
        if (types != null) {
            params.put("types", types);
        }
        if (hidden != null) {
            params.put("hidden", hidden);
        }
        return params;
    }
}
