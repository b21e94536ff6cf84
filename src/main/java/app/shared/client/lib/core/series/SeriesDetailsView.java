/*
 * Callbacks through which EpisodeController hands results to the page: header content, seasons
 * with the selected season's episodes, another season's episodes, similar series, load errors, and
 * the loading indicator.
 */
package app.shared.client.lib.core.series;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

import app.shared.client.lib.core.loaders.ContentItem;
import app.shared.client.lib.core.loaders.EpisodeList;
import app.shared.client.lib.core.loaders.SeasonData;
import app.shared.client.lib.core.loaders.SeriesDetails;

/** The series/episode details page as its {@link EpisodeController} sees it. */
public interface SeriesDetailsView {
    void onContentLoaded(ContentData data);

    void onSeriesDetailsLoaded(SeriesDetails model);

    void onEpisodeDetailsLoaded(ContentItem itemData);

    void onSeasonsLoaded(SeasonData season, EpisodeList episodes);

    void onEpisodesLoaded(EpisodeList episodesModel, String seasonId);

    void onSimilarLoaded(List<ContentData> similarSeries);

    void onLoadError(Throwable throwable);

    void showLoading(boolean show);
}
