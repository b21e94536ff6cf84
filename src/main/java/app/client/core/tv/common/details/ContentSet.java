/*
 * Two lists that start empty and are filled by the caller; DetailsLoader.showEpisodes adds the
 * aired and upcoming episodes.
 */
package app.client.core.tv.common.details;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

/** The episodes of the chosen season: those aired (contentList) and those still to come (upcomingList). */
public class ContentSet {
    public final List<ContentData> contentList = new ArrayList<>();
    public final List<ContentData> upcomingList = new ArrayList<>();
}
