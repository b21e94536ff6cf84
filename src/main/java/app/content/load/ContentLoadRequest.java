/*
 * Pairs a content data source with the parameters its pages are requested with. Both are fixed at
 * construction; params is typed Object, so the loader must know its real type.
 */
package app.content.load;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

/**
 * A list a screen loads page by page: the data source and the request its pages are fetched with
 * (the source's own request, with the screen's filters set on it).
 */
public class ContentLoadRequest {
    public final ContentDataSource<ContentData> source;
    public final Object params;

    public ContentLoadRequest(ContentDataSource<ContentData> source, Object params) {
        this.source = source;
        this.params = params;
    }
}
