/*
 * Holds public, mutable analytics fields about the content being viewed. The update methods
 * overwrite these fields from content, recording or series data. The series name can be set
 * through three paths, and the last call wins.
 */
package com.symerex.client.connect.core.log.event.payload;

/** Analytics facts about the content a user reached. */
public class ContentInfo {
    public String ReferrerCategory;
    /** The name of the series the user is looking at (series recording screens). */
    public String SeriesName;
    public String ReferrerSourceTitle;
    public String ReferrerRowPosition;
    public String ReferrerSourceTemplateId;
    public String ReferrerSourceListItemPosition;

    /** How the user reached the content. */
    public enum ReferrerCategoryType {
        IN_APP("In App"), BROWSE_MOVIES("Browse Movies"), BROWSE_SHOWS("Browse Shows"), FEATURE_PAGE("Feature Page"),
        LIVE_EPG("Live EPG");

        /**
         * This is the display string analytics receives, e.g. LIVE_EPG carries "Live EPG".
         */
        public final String mValue;

        ReferrerCategoryType(String value) {
            mValue = value;
        }
    }

    /** Keeps the facts of the content whose tile the user picked (its series name). */
    public void fillTileSelectedContentInfo(com.symerex.client.connect.core.datasources.ContentData content) {
        // Content must not be null here, unlike in update, which skips a null content.
        SeriesName = content.getSeriesName();
    }

    /** The recording (or catch-up) the user is looking at: its id and kind ("recording", "catchup" or ""). */
    public String RecordingId;
    public String RecordingType;
    public boolean Live;
    public String ChannelName;
    public String ProviderName;

    /** Keeps the facts of the content the user is looking at, and how it was reached (when given). */
    public void update(com.symerex.client.connect.core.datasources.ContentData content, String referrerCategory) {
        // A null content keeps the previous series name instead of clearing it.
        if (content != null) {
            SeriesName = content.getSeriesName();
        }
        // A null or empty category keeps the previous referrer category, e.g. "" leaves "Live EPG"
        // in place.
        if (referrerCategory != null && !referrerCategory.isEmpty()) {
            ReferrerCategory = referrerCategory;
        }
    }

    /** Keeps the recording the user is looking at. */
    public void update(String recordingId, boolean live, String recordingType, String channelName, String providerName) {
        // All five fields are overwritten, nulls included, so an earlier recording leaves nothing
        // behind.
        RecordingId = recordingId;
        Live = live;
        RecordingType = recordingType;
        ChannelName = channelName;
        ProviderName = providerName;
    }

    /** Keeps the series the user is looking at. */
    public void updateSeriesData(com.symerex.client.rest.data.SeriesData series) {
        // Unlike update with content, a null series clears the name.
        SeriesName = series != null ? series.name : null;
    }
}
