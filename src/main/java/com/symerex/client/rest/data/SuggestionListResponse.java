/*
 * Holds the suggested names, starting as an empty list so an unset answer reads as no suggestions.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/** The backend's search suggestions: names of items that match the typed text. */
public class SuggestionListResponse {
    public List<String> suggestions = new ArrayList<>();
}
