/*
 * Runs the page loads of SeriesDetailsLoader on an io thread and delivers their results to
 * SeriesDetailsView on the main thread. Each load captures the current loader first, and when
 * results arrive they are dropped if loader has been replaced meanwhile, so a stale page's data
 * never reaches the view. loadDetails fetches the whole page in one background callable;
 * loadSeason, loadEpisode and onContentItemLoaded update parts of it afterwards, and background
 * failures end in onError.
 */
package app.shared.client.lib.core.series;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import java.util.List;

import app.content.util.logging.Logger;
import app.shared.client.lib.core.loaders.ContentItem;
import app.shared.client.lib.core.loaders.EpisodeList;
import app.shared.client.lib.core.loaders.SeasonData;
import app.shared.client.lib.core.loaders.SeriesDetails;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs the loads of a series/episode page in the background and hands the results to the page
 * in order: header (series or episode), season selector and that season's episodes, then
 * "You might like". A failure goes to the page's onLoadError.
 */
public class EpisodeController {
    public static final String TAG = "EpisodeController";

    public SeriesDetailsView view;
    /**
     * Replaced by the page for a new reference; results of a load started with an older loader are
     * ignored.
     */
    public SeriesDetailsLoader loader;

    /** What one full load found. */
    static final class Page {
        ContentItem episode;
        SeriesDetails series;
        SeasonData seasons;
        EpisodeList episodes;
        List<ContentData> similar;
    }

    /** Loads the whole page. */
    public Subscription loadDetails() {
        // Captured so the callable and the result check both use this load's loader, even if the
        // field changes meanwhile.
        final SeriesDetailsLoader pageLoader = loader;
        view.showLoading(true);
        return Observable.fromCallable(() -> {
                    Page page = new Page();
                    // On an episode page the episode is loaded first, because loadSeries finds the
                    // series through it and loadEpisode may set the season id.
                    if (!pageLoader.isSeriesPage()) {
                        page.episode = pageLoader.loadEpisode();
                    }
                    page.series = pageLoader.loadSeries();
                    // Without a series, for example an episode that names none, seasons, episodes
                    // and similar stay null and only the header is shown.
                    if (page.series != null) {
                        page.seasons = pageLoader.loadSeasons();
                        // loadSeasons has just set selected to the page's season or the first one;
                        // it is null when the series has no seasons, which loadEpisodes turns into
                        // an empty list.
                        page.episodes = pageLoader.loadEpisodes(page.seasons.selected);
                        page.similar = pageLoader.loadSimilar();
                    }
                    return page;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> show(pageLoader, page), this::onError);
    }

    private void show(SeriesDetailsLoader pageLoader, Page page) {
        // Another loader has taken over; showing this page would overwrite the newer one, so even
        // the loading indicator is left as it is.
        if (pageLoader != loader) {
            return;
        }
        // An episode page shows the episode in the header instead of the series, yet still gets
        // the series' seasons and episodes below.
        if (page.episode != null) {
            view.onEpisodeDetailsLoaded(page.episode);
        } else if (page.series != null) {
            view.onSeriesDetailsLoaded(page.series);
            view.onContentLoaded(page.series.content);
        }
        if (page.series != null) {
            view.onSeasonsLoaded(page.seasons, page.episodes);
            view.onEpisodesLoaded(page.episodes, page.seasons.selected);
            view.onSimilarLoaded(page.similar);
        }
        view.showLoading(false);
    }

    /** Shows an episode of the list in the header (its data is at hand). */
    public void loadEpisode(ContentData episode) {
        view.onEpisodeDetailsLoaded(new ContentItem(episode));
    }

    /** Loads another season's episodes. */
    public Subscription loadSeason(final String seasonId) {
        final SeriesDetailsLoader pageLoader = loader;
        return Observable.fromCallable(() -> pageLoader.loadEpisodes(seasonId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(episodes -> {
                    if (pageLoader != loader) {
                        return;
                    }
                    // The new season is recorded only after its episodes arrived, so a failed load
                    // leaves the previous selection in place.
                    pageLoader.seasonId = seasonId;
                    if (pageLoader.details != null && pageLoader.details.seasons != null) {
                        pageLoader.details.seasons.selected = seasonId;
                    }
                    view.onEpisodesLoaded(episodes, seasonId);
                }, this::onError);
    }

    /**
     * The page's single item was reloaded (the page had loaded before): it goes into the header;
     * an episode's series is loaded behind it so that Up can show the series.
     */
    public void onContentItemLoaded() {
        ContentItem item = loader.contentItem;
        if (loader.isSeriesPage()) {
            // On a series page the reloaded item becomes fresh series details, with no seasons
            // attached.
            loader.details = new SeriesDetails(item.content);
            view.onSeriesDetailsLoaded(loader.details);
            view.onContentLoaded(item.content);
            view.showLoading(false);
        } else {
            view.onEpisodeDetailsLoaded(item);
            final SeriesDetailsLoader pageLoader = loader;
            // loadSeries reads the series id from episode, so it must be set before the background
            // call.
            pageLoader.episode = item;
            // The series is kept only through the details field that loadSeries sets; nothing is
            // shown, and a failure is logged rather than reported to the page.
            Observable.fromCallable(pageLoader::loadSeries)
                    .subscribeOn(Schedulers.io())
                    .subscribe(series -> { }, error -> Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN,
                            "Series of episode {} not loaded: {}", pageLoader.refId, error));
        }
    }

    /**
     * Logs with the current loader's refId, which may differ from the failed load's if the loader
     * was replaced; the indicator is hidden before the view handles the error.
     */
    public void onError(Throwable error) {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Series page {} failed to load: {}",
                loader != null ? loader.refId : null, error);
        view.showLoading(false);
        view.onLoadError(error);
    }
}
