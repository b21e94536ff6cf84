/*
 * Maps a module id to a content source type and wraps that source, together with its own request,
 * in a ContentLoadRequest.
 */
package app.client.connect.platform.core.aggregator.request;

import com.symerex.client.connect.core.datasources.ContentDataSource;

import app.content.load.ContentLoadRequest;
import app.content.util.ContentUtils;

/**
 * The paged list behind a module's "See All": the movies, shows or recently watched lists for
 * modules of those ids; null for any other module, whose See All shows the module's own items.
 */
public class ContentRequestFactory {
    public ContentLoadRequest createRequest(String id, String key) {
        ContentDataSource.Type type;
        // The literal is compared with equals, so a null id matches no branch and returns null.
        // Only exact, case-sensitive ids match.
        if ("movies".equals(id)) {
            type = ContentDataSource.Type.MOVIE;
        } else if ("shows".equals(id)) {
            type = ContentDataSource.Type.SERIES;
        } else if ("recently_watched".equals(id)) {
            type = ContentDataSource.Type.RECENTLY_WATCHED;
        } else {
            return null;
        }
        ContentDataSource<com.symerex.client.connect.core.datasources.ContentData> source = ContentUtils.createDataSource(type);
        // The source supplies its own request, and the load request pairs the two.
        return new ContentLoadRequest(source, source.getRequest());
    }
}
