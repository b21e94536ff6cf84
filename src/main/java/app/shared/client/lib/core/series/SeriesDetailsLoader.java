/*
 * Fetches the pieces of a series or episode page from the core REST API, each call blocking until
 * its result arrives. The methods share state and must run in order: loadEpisode sets episode and
 * maybe seasonId, loadSeries needs episode on an episode page and sets details, and loadSeasons,
 * loadEpisodes and loadSimilar read details.content.id, so they fail when no series has been
 * loaded.
 */
package app.shared.client.lib.core.series;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.ContentListResponse;
import com.symerex.client.rest.data.Profile;

import java.util.ArrayList;
import java.util.List;

import app.env.ApiEnvironment;
import app.shared.client.lib.core.loaders.ContentItem;
import app.shared.client.lib.core.loaders.EpisodeList;
import app.shared.client.lib.core.loaders.SeasonData;
import app.shared.client.lib.core.loaders.SeriesDetails;

/**
 * Loads what a series/episode page shows: the series (or the episode and its series), its
 * seasons, one season's episodes split into aired and upcoming, and similar series. The calls
 * block; they run on background threads.
 */
public class SeriesDetailsLoader {
    public final String refId;
    public final String refType;
    /**
     * Not final: loadEpisode, loadSeasons and the controller's season change update it to the
     * season shown.
     */
    public String seasonId;
    public final String sourceTag;
    public final Profile profile;
    /** The series, once loaded. */
    public SeriesDetails details;
    /** The single item of the page, when only it is reloaded. */
    public ContentItem contentItem;
    /** The episode the page opened on, when it is an episode page. */
    public ContentItem episode;

    public SeriesDetailsLoader(String refId, String refType, String seasonId, String sourceTag, Profile profile) {
        this.refId = refId;
        this.refType = refType;
        this.seasonId = seasonId;
        this.sourceTag = sourceTag;
        this.profile = profile;
    }

    private static CoreAPI api() {
        return AppManager.getAppComponent().restClient().getCoreServices();
    }

    public boolean isSeriesPage() {
        // Any refType other than series, case ignored, makes this an episode page.
        return "series".equalsIgnoreCase(refType);
    }

    /** Loads the episode the page opened on (and notes its season). */
    public ContentItem loadEpisode() {
        ContentListResponse.Item item = api().getEpisode(refId).toBlocking().value();
        episode = new ContentItem(ContentItem.toContent(item));
        // A season number of 0 or less keeps the season id passed in; otherwise a number such as 2
        // becomes seasonId "2".
        if (item.season_number > 0) {
            seasonId = String.valueOf(item.season_number);
        }
        return episode;
    }

    /** Loads the series: the page's own, or the opened episode's. */
    public SeriesDetails loadSeries() {
        // On an episode page the series id comes from the loaded episode; with no episode yet, or
        // none on it, the result is null and details is left unchanged.
        String seriesId = isSeriesPage() ? refId
                : episode != null && episode.content.series != null ? episode.content.series.id : null;
        if (seriesId == null) {
            return null;
        }
        details = new SeriesDetails(ContentItem.toContent(api().getSeries(seriesId).toBlocking().value()));
        return details;
    }

    /** Loads the series' seasons; the shown one is the page's season, else the first. */
    public SeasonData loadSeasons() {
        SeasonData seasons = new SeasonData();
        ContentListResponse response = api().getSeasons(details.content.id).toBlocking().value();
        if (response.items != null) {
            for (ContentListResponse.Item item : response.items) {
                seasons.seasonIds.add(item.id);
                seasons.names.add(item.name);
            }
        }
        // The page's season wins only if the series has it: seasonId "5" with ids ["a", "b"]
        // selects "a", and a series with no seasons selects null.
        seasons.selected = seasonId != null && seasons.seasonIds.contains(seasonId) ? seasonId
                : seasons.seasonIds.isEmpty() ? null : seasons.seasonIds.get(0);
        // Written back so later season loads and the controller see the season actually shown.
        seasonId = seasons.selected;
        details.seasons = seasons;
        return seasons;
    }

    /** Loads one season's episodes, split by air time against now. */
    public EpisodeList loadEpisodes(String season) {
        List<ContentData> all = new ArrayList<>();
        // A null season, as from a series without seasons, yields an empty list without any
        // request.
        if (season != null) {
            ContentListResponse response = api().getEpisodes(details.content.id, season).toBlocking().value();
            if (response.items != null) {
                for (ContentListResponse.Item item : response.items) {
                    all.add(ContentItem.toContent(item));
                }
            }
        }
        // Split against the environment's current time, so which episodes count as upcoming
        // depends on when this runs.
        return EpisodeList.split(all, ApiEnvironment.now());
    }

    /** Loads the series like this one. */
    public List<ContentData> loadSimilar() {
        List<ContentData> similar = new ArrayList<>();
        ContentListResponse response = api().getRelatedSeries(details.content.id).toBlocking().value();
        if (response.items != null) {
            for (ContentListResponse.Item item : response.items) {
                similar.add(ContentItem.toContent(item));
            }
        }
        return similar;
    }
}
