/*
 * load picks series or program mode from params and builds a SeriesDetailsLoader kept in source.
 * It fetches everything in one background callable, and show reports the resulting Page on the
 * main thread. loadSeason and loadContent use source or the content's ref to fetch one part again.
 * Every public load cancels the previous subscription first, so only the latest request reaches
 * the view, and every error goes to fail.
 */
package app.client.core.tv.common.loader;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.client.core.tv.common.details.ContentResult;
import app.client.core.tv.common.details.ContentSet;
import app.client.core.tv.common.model.series.Episode;
import app.client.core.tv.ui.base.BaseDetailsFragment;
import app.model.SeriesItem;
import app.shared.client.lib.core.loaders.ContentItem;
import app.shared.client.lib.core.loaders.EpisodeList;
import app.shared.client.lib.core.loaders.SeasonData;
import app.shared.client.lib.core.series.SeriesDetailsLoader;
import app.tv.presenters.EpisodeItem;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads a series/episode details screen from the backend (through {@link SeriesDetailsLoader}) and
 * reports it to its {@link DetailsView} in the order the screen fills its rows: the top item, the
 * seasons, the chosen season's episodes (aired and upcoming), the related series; or the error.
 */
public class DetailsLoader {
    /**
     * Read to choose the page, and updated here with the season id and the selected episode.
     */
    public DetailsParams params;
    public DetailsView view;
    private Subscription subscription;
    /**
     * Created by load and reused by loadSeason and show, so load must run first.
     */
    private SeriesDetailsLoader source;
    /**
     * Rebuilt by show and sent with every batch of episodes, including those of later seasons.
     */
    private List<Episode> seasons = new ArrayList<>();

    /** What one load brought. */
    private static final class Page {
        ContentItem episode;
        SeasonData seasons;
        EpisodeList episodes;
        List<ContentData> related = Collections.emptyList();
    }

    public void load() {
        cancel();
        // A non-null seriesId selects the series page; otherwise contentId is loaded as a program.
        boolean seriesPage = params.seriesId != null;
        source = new SeriesDetailsLoader(seriesPage ? params.seriesId : params.contentId, seriesPage ? "series" : "program",
                params.seasonId, null, null);
        subscription = Observable.fromCallable(() -> {
                    Page page = new Page();
                    // The series page loads no single episode, so show reports a series item
                    // instead.
                    page.episode = seriesPage ? null : source.loadEpisode();
                    // When no series is found, seasons and episodes stay null and related stays
                    // empty.
                    if (source.loadSeries() != null) {
                        page.seasons = source.loadSeasons();
                        page.episodes = source.loadEpisodes(page.seasons.selected);
                        page.related = source.loadSimilar();
                        for (ContentData related : page.related) {
                            // Related items are tagged with their source type before they reach
                            // the view.
                            related.dataSourceType = ContentDataSource.Type.RELATED_CONTENT;
                        }
                    }
                    return page;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, this::fail);
    }

    /** Loads the episodes of another season of the series. */
    public void loadSeason(Episode season) {
        cancel();
        // The season number is stored as text before the fetch; season 3, for example, gives "3".
        params.seasonId = String.valueOf(season.number);
        subscription = Observable.fromCallable(() -> source.loadEpisodes(params.seasonId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(episodes -> showEpisodes(episodes, season.name), this::fail);
    }

    /** Loads the screen's episode again (its state may have changed while another screen was up). */
    public void loadContent(ContentData data) {
        cancel();
        // Fetched again by the content's refId and refType.
        subscription = Observable.fromCallable(() -> ContentItem.fetch(data.refId, data.refType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(content -> showEpisode(new ContentItem(content)), this::fail);
    }

    private void show(Page page) {
        if (page.episode != null) {
            showEpisode(page.episode);
        } else {
            SeriesItem item = new SeriesItem(source.details.content);
            // nextContent is the first aired episode, or null when the season has none.
            item.nextContent = page.episodes.episodes.isEmpty() ? null : page.episodes.episodes.get(0);
            view.onSeriesSelected(item);
        }
        seasons = new ArrayList<>();
        String selected = null;
        if (page.seasons != null) {
            // seasonIds and names are parallel lists read at the same index: ids "1","2" with
            // names "S1","S2" give Episode("S1", 1, true) and Episode("S2", 2, true).
            for (int i = 0; i < page.seasons.seasonIds.size(); i++) {
                seasons.add(new Episode(page.seasons.names.get(i), Integer.parseInt(page.seasons.seasonIds.get(i)), true));
            }
            // The selected name comes from selectedIndex, and is null when there are no seasons.
            selected = page.seasons.seasonIds.isEmpty() ? null : page.seasons.names.get(page.seasons.selectedIndex());
            showEpisodes(page.episodes, selected);
        }
        // Related content is reported last, possibly as an empty list.
        view.onRelatedLoaded(page.related);
    }

    private void showEpisode(ContentItem episode) {
        EpisodeItem item = new EpisodeItem(episode.content);
        // The same item is kept as both the screen's episode and its selection.
        params.episodeItem = item;
        params.episodeSelection = item;
        view.onEpisodeItem(item);
    }

    private void showEpisodes(EpisodeList episodes, String seasonName) {
        ContentSet set = new ContentSet();
        set.contentList.addAll(episodes.episodes);
        set.upcomingList.addAll(episodes.upcoming);
        if (view instanceof BaseDetailsFragment) {
            ((BaseDetailsFragment) view).selectedSeason = seasonName;
        }
        // The view gets the season list with each batch, then the same set with the season name.
        view.onEpisodesLoaded(new ContentResult(seasons), set);
        view.onDetailsLoaded(set, seasonName);
    }

    private void fail(Throwable cause) {
        // After release the view is null and errors are dropped.
        if (view != null) {
            view.showError(cause);
        }
    }

    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void release() {
        view = null;
    }
}
