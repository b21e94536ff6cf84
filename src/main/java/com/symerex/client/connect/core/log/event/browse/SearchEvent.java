/*
 * Carries the searched keyword exactly as given; a null keyword is stored as null.
 */
package com.symerex.client.connect.core.log.event.browse;

/** Analytics event: a search found results; it carries what was searched for. */
public class SearchEvent {
    public final String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }
}
