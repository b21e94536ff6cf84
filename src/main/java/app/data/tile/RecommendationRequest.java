/*
 * A CacheableRequest whose execute asks api.getRecommendations for one page of the stored refType.
 */
package app.data.tile;

import app.client.core.shared.content.request.CacheableRequest;

import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.ContentListResponse;

import java.util.Map;

import rx.Single;

/** The popular content of one kind ("vod" or "series") from the backend's recommendation service. */
public class RecommendationRequest extends CacheableRequest {
    public final String refType;

    public RecommendationRequest(String refType) {
        this.refType = refType;
    }

    /** Sets a parameter of the call (e.g. "genre", "parental_rating"). */
    public void putParam(String name, String value) {
        params.put(name, value);
    }

    @Override
    public Single<ContentListResponse> execute(CoreAPI api, int offset, int limit) {
        Map<String, String> query = pageParams(offset, limit);
        // ref_type is put after the page parameters, so it replaces any ref_type already in that
        // map; cacheTime comes from CacheableRequest.
        query.put("ref_type", refType);
        return api.getRecommendations(cacheTime, query);
    }
}
