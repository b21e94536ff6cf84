/*
 * A cacheable request for one page of recently watched items. The inherited pageParams turns
 * offset and limit into the query map that goes to the core API.
 */
package app.query;

import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.ContentListResponse;

import app.client.core.shared.content.request.CacheableRequest;
import rx.Single;

/** The active profile's recently watched items ({@code recently_watched}), a page at a time. */
public class RecentlyWatchedRequest extends CacheableRequest {
    @Override
    public Single<ContentListResponse> execute(CoreAPI api, int offset, int limit) {
        return api.getRecentlyWatched(pageParams(offset, limit));
    }
}
