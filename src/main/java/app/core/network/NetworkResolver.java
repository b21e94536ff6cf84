/*
 * Static-only helper; the private constructor blocks instances.
 */
package app.core.network;

import com.symerex.client.connect.core.datasources.ContentData;

/** The network a details screen belongs to: the content's own network, else the given category. */
public final class NetworkResolver {
    private NetworkResolver() {
    }

    public static String resolveNetwork(ContentData contentData, String category) {
        // A null item, or a null or empty networkId, falls back to the category, which may itself
        // be null.
        if (contentData != null && contentData.networkId != null && !contentData.networkId.isEmpty()) {
            return contentData.networkId;
        }
        return category;
    }
}
