/*
 * Static catalogue of the main screen's tabs. mainTabs builds a fresh list on each call, in
 * display order, reading the deep-link paths from the given context's string resources while
 * titles stay as resource ids. The class can't be instantiated.
 */
package shared.tv.client.app.mobile.tabs;

import android.content.Context;

import com.amarillo.tv.platform.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs: each names its page fragment class, the deep-link path that opens it,
 * its title and its icon.
 */
public final class TabsComponent {
    private TabsComponent() {
    }

    /** One tab. */
    public static class TabData {
        /**
         * The tab's R.id resource id.
         */
        public final int tabId;
        /** The page fragment's class name, also the page's screen name. */
        public final String path;
        /** The deep-link path of the page. */
        public final String linkPath;
        public final int titleRes;
        /** The title reported as the referrer source. */
        public final String sourceTitle;
        /**
         * 0 for every tab except DVR, the only one whose showIcon is true.
         */
        public final int iconRes;
        public final boolean showIcon;

        public TabData(int tabId, String path, String linkPath, int titleRes, String sourceTitle, int iconRes, boolean showIcon) {
            this.tabId = tabId;
            this.path = path;
            this.linkPath = linkPath;
            this.titleRes = titleRes;
            this.sourceTitle = sourceTitle;
            this.iconRes = iconRes;
            this.showIcon = showIcon;
        }
    }

    /** Home, Live, Shows, Movies and DVR, in that order. */
    public static List<TabData> mainTabs(Context context) {
        List<TabData> tabs = new ArrayList<>();
        // Position in this list is the tab order; changing a class name string here also changes
        // the screen name reported for that page.
        tabs.add(new TabData(R.id.home_tab, "com.symerex.client.connect.mobile.tablet.FeaturedFragment",
                context.getString(R.string.path_home), R.string.tab_home, "Home", 0, false));
        tabs.add(new TabData(R.id.live_tab, "com.symerex.client.connect.mobile.epg.LiveContainerFragment",
                context.getString(R.string.path_live), R.string.tab_live, "Live", 0, false));
        tabs.add(new TabData(R.id.shows_tab, "com.symerex.client.connect.mobile.shows.ShowsFragment",
                context.getString(R.string.path_shows), R.string.tab_shows, "Shows", 0, false));
        tabs.add(new TabData(R.id.movies_tab, "com.symerex.client.connect.mobile.movies.MoviesFragment",
                context.getString(R.string.path_movies), R.string.tab_movies, "Movies", 0, false));
        // The only tab with an icon, default_avatar with showIcon true; its deep-link path comes
        // from the new_path_dvr string.
        tabs.add(new TabData(R.id.dvr_tab, "com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsContainerFragment",
                context.getString(R.string.new_path_dvr), R.string.tab_dvr, "DVR", R.drawable.default_avatar, true));
        return tabs;
    }
}
