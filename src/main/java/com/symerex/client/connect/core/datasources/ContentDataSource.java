/*
 * Pages through the backend's content list for one request and turns each answer item into
 * ContentData. load resets the paging state, merges the query's parameters into a cacheable
 * request, then calls fetch. fetch defers the blocking nextPage call until subscription and clears
 * fetching when the stream ends or is dropped. nextPage works on the shared offset, pageSize, more
 * and useFallback fields: offset grows by the items received, more tells whether another fetch is
 * worth making, and useFallback, once set on the first page, keeps later pages on the composite's
 * fallback request. Call reset or load before starting a list again.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.data.ContentListResponse;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.VideoOnDemandData;

import java.util.ArrayList;
import java.util.List;

import app.client.core.shared.content.request.CacheableRequest;
import app.data.tile.FallbackCompositeRequest;
import rx.Observable;

/**
 * Where a list of content comes from: the backend's answers to one request, fetched a page at a
 * time. A {@link FallbackCompositeRequest} tries its recommendation request first; when that fails
 * or finds nothing on the first page, its fallback (search) request gives the list until
 * {@link #reset()}.
 *
 * @param <T> the items of the list ({@link ContentData})
 */
public class ContentDataSource<T> {

    /** The kinds of content lists. */
    public enum Type {
        SCREEN,
        SEARCH,
        SCHEDULED_RECORDINGS,
        RECENTLY_RECORDED,
        MOVIE,
        SERIES,
        /** Results of a catalogue search (programs, movies, series). */
        SEARCH_RESULT,
        /** Channels found by a catalogue search. */
        CHANNEL_SEARCH_RESULT,
        /** The active profile's recently watched items (TV main menu). */
        RECENTLY_WATCHED,
        /** The on-demand titles and programs of networks (a search of ref types and categories). */
        NETWORK,
        /** Titles like the one a details screen shows. */
        RELATED_CONTENT
    }

    /**
     * Items asked for per call until setPageSize changes it.
     */
    public static final int DEFAULT_PAGE_SIZE = 100;

    public final Type type;
    /**
     * Either a FallbackCompositeRequest or a CacheableRequest; nextPage casts anything that is not
     * a composite to CacheableRequest.
     */
    private final Object request;
    /** True from a fetch until its answer (or its cancellation). */
    public volatile boolean fetching;
    /**
     * The paging fields are volatile because the deferred page call runs on the subscribing thread
     * while hasMore and fetching are read from others.
     */
    private volatile int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Items received since the last reset; it is passed to the backend as the start of the next
     * page.
     */
    private volatile int offset;
    private volatile boolean more = true;
    /**
     * Set only while offset is 0, when the recommendation request failed or gave no items; only
     * reset clears it.
     */
    private volatile boolean useFallback;

    public ContentDataSource(Type type, Object request) {
        this.type = type;
        this.request = request;
    }

    /** The request of this list (a composite, or a single content request). */
    public Object getRequest() {
        return request;
    }

    public void setPageSize(int pageSize) {
        // Values below 1 become 1, so a page never asks for zero items: setPageSize(0) gives 1.
        this.pageSize = Math.max(1, pageSize);
    }

    public int getPageSize() {
        return pageSize;
    }

    /** Whether the backend has items beyond those fetched so far. */
    public boolean hasMore() {
        return more;
    }

    /** Starts the list again from its first page. */
    public void reset() {
        offset = 0;
        more = true;
        // Clearing useFallback lets the next first page try the recommendation request again.
        useFallback = false;
    }

    /**
     * The list from its first page, filtered by the query's parameters (types, hidden); the call
     * runs on the thread that subscribes.
     */
    public Observable<T> load(app.query.ContentQuery query) {
        reset();
        // Only a CacheableRequest takes the query's parameters. putAll adds to the request's own
        // map, so they stay for every later page of that request.
        if (query != null && request instanceof CacheableRequest) {
            ((CacheableRequest) request).params.putAll(query.params());
        }
        return fetch(request);
    }

    /** The next page of the request's items; the call runs on the thread that subscribes. */
    @SuppressWarnings("unchecked")
    public Observable<T> fetch(Object pageRequest) {
        // Set at once, before any subscription, so the list counts as busy even while the deferred
        // call waits for a subscriber.
        fetching = true;
        // With defer, each subscription makes a new blocking page call and moves offset again. The
        // cast holds because nextPage always gives ContentData items.
        return Observable.defer(() -> Observable.from((List<T>) nextPage(pageRequest)))
                .doOnTerminate(() -> fetching = false)
                .doOnUnsubscribe(() -> fetching = false);
    }

    private List<ContentData> nextPage(Object pageRequest) {
        ContentListResponse page;
        if (pageRequest instanceof FallbackCompositeRequest) {
            FallbackCompositeRequest composite = (FallbackCompositeRequest) pageRequest;
            page = null;
            if (!useFallback) {
                try {
                    // On the first page a failure is swallowed and the fallback answers. On later
                    // pages it propagates, because the list already comes from recommendations.
                    page = call(composite.recommendationRequest);
                } catch (RuntimeException e) {
                    if (offset > 0) {
                        throw e;
                    }
                }
                // Example: offset 0 and the recommendation answers with no items, so useFallback
                // becomes true and the fallback is called with offset 0.
                if (offset == 0 && (page == null || page.items == null || page.items.isEmpty())) {
                    useFallback = true;
                    page = null;
                }
            }
            // Also reached when useFallback was already set, so later pages skip the
            // recommendation request.
            if (page == null) {
                page = call(composite.fallbackRequest);
            }
        } else {
            page = call((CacheableRequest) pageRequest);
        }
        List<ContentData> items = new ArrayList<>();
        if (page.items != null) {
            for (ContentListResponse.Item item : page.items) {
                items.add(toContent(item));
            }
        }
        offset += items.size();
        // With a known total (above 0), more stays true while offset is below it: total 250 and
        // page size 100 give offsets 100, 200, 250 and more true, true, false. With total 0, a
        // full page means more: 100 items yes, 40 no. An empty page always ends the list.
        more = !items.isEmpty() && (page.total > 0 ? offset < page.total : items.size() >= pageSize);
        return items;
    }

    private ContentListResponse call(CacheableRequest pageRequest) {
        // Blocks the calling thread until the backend answers. It uses the current offset and
        // pageSize, so it runs before nextPage advances offset. A failed call throws here.
        return pageRequest.execute(AppManager.getAppComponent().restClient().getCoreServices(), offset, pageSize)
                .toBlocking().value();
    }

    private ContentData toContent(ContentListResponse.Item item) {
        ContentData data = new ContentData();
        data.id = item.id;
        // Both id and refId take the item's id.
        data.refId = item.id;
        data.name = item.name;
        data.refType = item.ref_type;
        data.dataSourceType = type;
        data.duration = item.duration;
        // ref_type is compared ignoring case. Any other value, null included, falls to the
        // on-demand movie branch.
        if ("channel".equalsIgnoreCase(item.ref_type)) {
            data.type = ContentData.Type.CHANNEL;
            com.symerex.client.rest.data.ChannelData channel = new com.symerex.client.rest.data.ChannelData();
            channel.id = item.channel_id;
            channel.ref_id = item.channel_id;
            channel.number = item.number;
            channel.name = item.name;
            data.channel = new app.channel.model.Channel(channel);
        } else if ("program".equalsIgnoreCase(item.ref_type)) {
            data.type = ContentData.Type.PROGRAM;
            // Only the exact category "movies" makes a program a movie; any other category, or
            // none, makes it an episode.
            data.contentType = "movies".equals(item.category) ? ContentData.ContentType.MOVIE : ContentData.ContentType.EPISODE;
            data.program = new com.symerex.client.rest.data.ProgramData();
            data.program.id = item.id;
            data.program.channel_id = item.channel_id;
            data.program.name = item.name;
            data.program.start_time = item.start_time;
            data.program.end_time = item.end_time;
            // A missing duration becomes 0 for the program.
            data.program.duration = item.duration != null ? item.duration : 0;
            data.program.series_id = item.series_id;
        } else if ("series".equalsIgnoreCase(item.ref_type)) {
            data.type = ContentData.Type.SERIES;
            data.series = new SeriesData();
            data.series.id = item.id;
            data.series.name = item.name;
            data.series.genre_list = item.genre_list;
            data.series.rating = item.rating;
        } else {
            data.type = ContentData.Type.VOD;
            data.contentType = ContentData.ContentType.MOVIE;
            data.vod = new VideoOnDemandData();
            data.vod.id = item.id;
            data.vod.name = item.name;
            data.vod.duration = item.duration;
            data.vod.genre_list = item.genre_list;
            // For on-demand titles the item's rating goes into child_protection_rating, while
            // series keep it as rating.
            data.vod.child_protection_rating = item.rating;
        }
        return data;
    }
}
