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

        public final String mValue;

        ReferrerCategoryType(String value) {
            mValue = value;
        }
    }

    /** Keeps the facts of the content whose tile the user picked (its series name). */
    public void fillTileSelectedContentInfo(com.symerex.client.connect.core.datasources.ContentData content) {
        SeriesName = content.getSeriesName();
    }

    /** Keeps the series the user is looking at. */
    public void updateSeriesData(com.symerex.client.rest.data.SeriesData series) {
        SeriesName = series != null ? series.name : null;
    }
}
