package com.symerex.client.connect.core.datasources;

/** Where a list of content comes from. */
public class ContentDataSource {

    /** The kinds of content lists. */
    public enum Type {
        SCREEN,
        SEARCH,
        SCHEDULED_RECORDINGS,
        RECENTLY_RECORDED
    }
}
