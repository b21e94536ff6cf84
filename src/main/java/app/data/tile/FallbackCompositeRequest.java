/*
 * Only holds the pair of requests; it runs neither and decides nothing, and both fields are fixed
 * at construction and may be null.
 */
package app.data.tile;

import app.client.core.shared.content.request.CacheableRequest;

/**
 * Two requests for one list: the recommendation (popularity) request is tried first; when it
 * fails or finds nothing, the fallback (search) request gives the list instead.
 */
public class FallbackCompositeRequest {
    public final CacheableRequest recommendationRequest;
    public final CacheableRequest fallbackRequest;

    public FallbackCompositeRequest(CacheableRequest recommendationRequest, CacheableRequest fallbackRequest) {
        this.recommendationRequest = recommendationRequest;
        this.fallbackRequest = fallbackRequest;
    }
}
