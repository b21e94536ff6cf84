package com.symerex.client.connect.core.log.event.payload;

/** Analytics facts about the content a user reached. */
public class ContentInfo {
    public String ReferrerCategory;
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
}
