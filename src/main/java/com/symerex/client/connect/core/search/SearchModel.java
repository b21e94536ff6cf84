/*
 * Runs one content search across five categories and hands the combined results to a listener. For
 * a query, search() builds a request per category through fetchResults(). Each request carries the
 * profile region, DRM rights, shared filters, a sort order and category-specific reference types
 * and time windows. Each request is fetched on the IO scheduler and reduced to a result. The five
 * results are merged and delivered as one list. Suggestions are requested on a separate path
 * unless disabled, and the subscription field holds the running merged search so cancel() can stop
 * it.
 */
package com.symerex.client.connect.core.search;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.data.SeriesData;

import app.playback.resume.StringUtils;
import app.content.util.ContentUtils;
import app.playback.policy.PlaybackPolicy;
import app.base.lib.core.util.di.repository.SearchRepository;
import app.base.lib.core.util.search.EpisodeSearchFunc;
import app.base.lib.core.util.search.MovieSearchFunc;
import app.base.lib.core.util.search.SearchResultCollector;
import app.base.lib.core.util.search.SearchResultMapper;
import app.base.lib.core.util.search.SuggestionSource;
import app.base.lib.core.util.search.TvSearchFunc;
import app.base.lib.core.util.search.UpcomingSearchFunc;
import tv.client.app.core.connect.common.SharedPrefsManager;
import app.tv.client.shared.core.managers.FilterManager;
import app.util.ChannelBlackoutUtils;

import rx.Subscription;
import rx.Observable;

import app.env.ApiEnvironment;

import java.util.List;

import rx.schedulers.Schedulers;

public class SearchModel
{
    /**
     * Only the three-argument constructor assigns this; with the two-argument constructor it must
     * be assigned before search() runs or suggestions arrive, since both paths call it.
     */
    public SearchListener listener;

    public ProfileManager profileManager;

    public SuggestionSource searchRequester;

    public SearchRepository searchRepository;

    /**
     * Holds the most recent merged search from search(); it is overwritten on each search and
     * never cleared.
     */
    public Subscription subscription;

    public SearchModel(SearchListener listener, ProfileManager profileManager, SearchRepository searchRepo)
    {
        this.listener = listener;
        this.profileManager = profileManager;
        this.searchRepository = searchRepo;
        // The lambda captures the constructor parameter, so later changes to the listener field do
        // not affect where suggestions go.
        searchRequester = new SuggestionSource(profileManager, SharedPrefsManager.getInstance(), suggestions -> listener.onSuggestionsLoaded(suggestions));
    }

    public SearchModel(ProfileManager profileManager, SearchRepository searchRepo)
    {
        this.profileManager = profileManager;
        this.searchRepository = searchRepo;
        // Here the lambda reads the listener field when suggestions arrive, so it uses whatever
        // listener has been assigned by then.
        searchRequester = new SuggestionSource(profileManager, SharedPrefsManager.getInstance(), suggestions -> listener.onSuggestionsLoaded(suggestions));
    }

    /**
     * Safe to call before any search, because the null check skips it; the field is not reset, so
     * later calls unsubscribe the same finished subscription again.
     */
    public void cancel()
    {
        if (subscription != null)
        {
            subscription.unsubscribe();
        }
    }
    /**
     * Items from the data source are passed through SearchResultMapper as a filter, collected into
     * a single list and turned into one SearchResult by SearchResultCollector for this type;
     * subscribeOn makes the fetch start on the IO scheduler.
     */
    public final Observable<SearchResult> fetchResults(final SearchType type, String query)
    {
        SearchRequest.RefType progType = SearchRequest.RefType.PROGRAM;
        SearchRequest.RefType vodType = SearchRequest.RefType.VOD;

        final SearchRequest req = new SearchRequest();

        req.setRegion(profileManager.getActiveProfileRegion());
        //entitlements
        req.addParam("drm_rights", AppManager.getDrmRights());

        FilterManager.applyFilters(req);

        //sort criteria
        if (type == SearchType.UPCOMING)
        {
            // Upcoming results come soonest first, then newest year first; every other category
            // sorts newest year first, then most recent availability.
            req.setSort("start_time,year", "asc,desc");
            req.setQuery(query);
        }
        else
        {
            req.setSort("year,availability_time", "desc,desc");
            req.setQuery(query);
        }

        long movieStartTime;
        long movieWindow;

        // The window is used only by TV and MOVIES. In the long case the start moves back by
        // exactly one window, 604800 = 7 × 86400, so the span from start to start + window ends at
        // the value of getCurrentTime(5).
        if (ChannelBlackoutUtils.useShortTimeWindow())
        {
            movieStartTime = ApiEnvironment.getCurrentTime(1);
            movieWindow = 60L;
        }
        else
        {
            movieStartTime = ApiEnvironment.getCurrentTime(5) - 604800L;
            movieWindow = 604800L;
        }

        switch (type)
        {
            case CHANNELS:
                req.addRefType(SearchRequest.RefType.CHANNEL);
                // Channel results stay ungrouped; the two programme categories and episodes are
                // grouped.
                req.groupResults = false;
                break;
            case TV:
                req.addRefType(progType);
                // VOD items are searched only when VOD can be played now; otherwise only scheduled
                // programmes are queried.
                if (PlaybackPolicy.isVodPlayableNow())
                {
                    req.addRefType(vodType);
                }
                req.addFilter("category", "tv,sports,news,music");
                req.addNumericFilter("start_time", movieStartTime);
                req.addNumericFilter("timeslice", movieWindow);
                req.groupResults = true;
                req.availableOnly = true;
                break;
            case MOVIES:
                req.addRefType(progType);
                if (PlaybackPolicy.isVodPlayableNow())
                {
                    req.addRefType(vodType);
                }
                req.addFilter("category", "movies");
                req.addNumericFilter("start_time", movieStartTime);
                req.addNumericFilter("timeslice", movieWindow);
                req.groupResults = true;
                req.availableOnly = true;
                break;
            case EPISODES:
                req.addRefType(SearchRequest.RefType.SERIES);
                req.groupResults = true;
                break;
            case UPCOMING:
                req.addRefType(progType);
                // Unlike TV and MOVIES, this window begins at the current time and looks forward,
                // and its bounds go in as string filters rather than numeric ones.
                req.addFilter("start_time", String.valueOf(ApiEnvironment.getCurrentTime(5)));
                req.addFilter("timeslice", String.valueOf(604800));
                req.groupResults = false;
                break;
        }

        ContentDataSource.Type dsType = ContentDataSource.Type.SEARCH_RESULT;
        // Channel searches use a separate data source type; all other categories share the generic
        // search-result source.
        if (type == SearchType.CHANNELS)
        {
            dsType = ContentDataSource.Type.CHANNEL_SEARCH_RESULT;
        }

        return ContentUtils.createDataSource(dsType).fetch(req)
                .filter(new SearchResultMapper(this)).toList()
                .map(new SearchResultCollector(this, type))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Programmes count only if isPlayable() says so, and series only when their live children list
     * non-empty inventory ids; any other refType gives false. refType must be non-null, and the
     * comparison ignores case against the enum names.
     */
    public final boolean hasPlayableContent(ContentData content)
    {
        boolean hasContent = false;
        if (content.refType.equalsIgnoreCase(SearchRequest.RefType.PROGRAM.toString()))
        {
            hasContent = content.isPlayable();
        }
        else if (content.refType.equalsIgnoreCase(SearchRequest.RefType.SERIES.toString()))
        {
            SeriesData series = content.series;
            if (series != null && series.live_children != null && StringUtils.isNotEmpty(series.live_children.inventory_ids_list))
            {
                hasContent = true;
            }
        }
        return hasContent;
    }

    public void search(String query)
    {
        // Cancelling first keeps results from an earlier query from reaching the listener after
        // this one starts.
        cancel();

        Observable<SearchResult> tvSearch = fetchResults(SearchType.TV, query).filter(new TvSearchFunc(this));

        Observable<SearchResult> channelSearch = fetchResults(SearchType.CHANNELS, query);

        Observable<SearchResult> movieSearch = fetchResults(SearchType.MOVIES, query)
                .map(new MovieSearchFunc(this));

        Observable<SearchResult> episodeSearch = fetchResults(SearchType.EPISODES, query)
                .map(new EpisodeSearchFunc(this));

        Observable<SearchResult> upcomingSearch = fetchResults(SearchType.UPCOMING, query)
                .map(new UpcomingSearchFunc(this));

        // Suggestions run independently of the merged search and report through
        // onSuggestionsLoaded, not onResultsLoaded.
        if (!AppManager.isSuggestionsDisabled())
        {
            searchRequester.requestSuggestions(query);
        }

        // Merge subscribes to all five searches at once, so the list order follows completion
        // order rather than the array order. toList emits once, after every search completes. An
        // error in any one goes to onError and discards the rest. onSearchStarted fires at
        // subscription, on the calling thread.
        subscription = Observable.merge(
                 Observable.from((Observable<SearchResult>[]) new Observable[]{tvSearch, channelSearch,
                        episodeSearch, movieSearch, upcomingSearch}))
                .observeOn(searchRepository.getScheduler())
                .toList()
                .doOnSubscribe(listener::onSearchStarted)
                .subscribe(listener::onResultsLoaded, listener::onError);

    }

    public interface SearchListener
    {
        void onSearchStarted();
        void onResultsLoaded(List<SearchResult> results);
        void onError(Throwable error);
        void onSuggestionsLoaded(List<String> suggestions);
    }

    /**
     * Being a non-static inner class, instances can only be created through a SearchModel
     * instance.
     */
    public class SearchResult
    {
        public SearchType type;
        public List<ContentData> contents;

        public SearchResult(SearchType t, List<ContentData> c)
        {
            type = t;
            contents = c;
        }
    }

    /**
     * displayIndex runs 0 to 4 in declaration order; titleId is a string resource id for the
     * category label.
     */
    public enum SearchType
    {
        CHANNELS(0, R.string.search_channels),
        TV(1, R.string.tv),
        MOVIES(2, R.string.movies),
        EPISODES(3, R.string.episodes_text),
        UPCOMING(4, R.string.upcoming);

        private final int displayIndex;
        private final int titleId;

        SearchType(int index, int titleId)
        {
            this.displayIndex = index;
            this.titleId = titleId;
        }

        public int getDisplayIndex()
        {
            return displayIndex;
        }

        public int getTitleId()
        {
            return titleId;
        }
    }
}
