/*
 * Holds the reference and load options of one movie, copied from a Builder, and fetches the movie
 * and its extras. load is deferred: nothing is fetched until its Completable is subscribed, and
 * the action then stores the result in content. loadExtras blocks on its REST call, so it must run
 * off the main thread, and it uses the loaded movie's id once content is set.
 */
package app.shared.client.lib.core.loaders;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ContentListResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;

/** Loads a movie by its reference, and its extras (trailers, clips), for the movie details page. */
public class MovieLoader {
    public final String refId;
    public final String refType;
    public final String preferredNetwork;
    public final boolean bypassCache;
    public final int extrasLimit;
    public final String sourceTag;
    /**
     * Null until the Completable returned by load has run; only that action sets it, never the
     * constructor.
     */
    public ContentData content;

    public MovieLoader(Builder builder) {
        refId = builder.refId;
        refType = builder.refType;
        preferredNetwork = builder.preferredNetwork;
        bypassCache = builder.bypassCache;
        extrasLimit = builder.extrasLimit;
        sourceTag = builder.sourceTag;
    }

    /** Loads the movie into {@link #content}. */
    public Completable load() {
        return Completable.fromAction(() -> content = ContentItem.fetch(refId, refType));
    }

    /** The movie's extras, at most {@link #extrasLimit}; blocking, for background threads. */
    public List<ContentData> loadExtras() {
        List<ContentData> extras = new ArrayList<>();
        // Prefers the loaded movie's id over refId, so calling loadExtras after load asks for the
        // extras of the item actually fetched.
        ContentListResponse response = AppManager.getAppComponent().restClient().getCoreServices()
                .getVodExtras(content != null ? content.id : refId).toBlocking().value();
        if (response.items != null) {
            for (ContentListResponse.Item item : response.items) {
                // Items past the limit are still iterated but dropped: with extrasLimit 3 and 5
                // items, the first 3 are kept, and a limit of 0 or less keeps none.
                if (extras.size() < extrasLimit) {
                    extras.add(ContentItem.toContent(item));
                }
            }
        }
        return extras;
    }

    /** The movie's reference and how to load it. */
    public static class Builder {
        public final String refId;
        public final String refType;
        public final String preferredNetwork;
        public final boolean bypassCache;
        public final int extrasLimit;
        public String sourceTag;

        public Builder(String refId, String refType, String preferredNetwork, boolean bypassCache, int extrasLimit) {
            this.refId = refId;
            this.refType = refType;
            this.preferredNetwork = preferredNetwork;
            this.bypassCache = bypassCache;
            this.extrasLimit = extrasLimit;
        }
    }
}
