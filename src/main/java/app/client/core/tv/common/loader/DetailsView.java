/*
 * Callback surface a details loader drives. It hands the screen the series and episode, then the
 * seasons, then the chosen season's episodes, plus related content, a refresh flag and any
 * failure. An implementation has to accept these calls in that order.
 */
package app.client.core.tv.common.loader;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

import app.client.core.tv.common.details.ContentResult;
import app.client.core.tv.common.details.ContentSet;
import app.model.SeriesItem;
import app.tv.presenters.EpisodeItem;

/** A series/episode details screen as its {@link DetailsLoader} reports to it. */
public interface DetailsView {
    void onSeriesSelected(SeriesItem selected);

    void onEpisodeItem(EpisodeItem item);

    /** The seasons (before the chosen season's episodes). */
    void onEpisodesLoaded(ContentResult contentResults, ContentSet contentSet);

    /** The chosen season's episodes; initialFocus names the season. */
    void onDetailsLoaded(ContentSet contentSet, String initialFocus);

    void onRelatedLoaded(List<ContentData> related);

    void onRefresh(boolean refreshing);

    void showError(Throwable cause);
}
