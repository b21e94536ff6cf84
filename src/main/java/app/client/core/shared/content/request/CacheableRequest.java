/*
 * A base for paged backend content calls: each subclass implements execute for one page, and
 * pageParams gives it the shared parameters with paging added.
 */
package app.client.core.shared.content.request;

import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.ContentListResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Single;

/**
 * A content request of the backend whose answer may come from the HTTP cache: {@link #cacheTime}
 * is sent as its Cache-Control header ("no-cache" goes to the server, a max-age accepts a cached
 * answer that young; null leaves it to the server's headers). The subclasses name the call.
 */
public abstract class CacheableRequest {
    /** The Cache-Control value of the next call, or null. */
    public String cacheTime;
    /** The filter and query parameters of the call, by their backend names. */
    public final Map<String, String> params = new LinkedHashMap<>();

    /** One page of the results: {@code limit} items from {@code offset}. */
    public abstract Single<ContentListResponse> execute(CoreAPI api, int offset, int limit);

    /** The parameters plus the page's offset and limit. */
    protected Map<String, String> pageParams(int offset, int limit) {
        // Built as a copy, so the paging values never enter params itself. Offset and limit are
        // appended after the existing parameters, and a parameter already named offset or limit
        // has its value replaced. For example, offset 40 and limit 20 add "40" and "20".
        Map<String, String> out = new LinkedHashMap<>(params);
        out.put("offset", String.valueOf(offset));
        out.put("limit", String.valueOf(limit));
        return out;
    }
}
