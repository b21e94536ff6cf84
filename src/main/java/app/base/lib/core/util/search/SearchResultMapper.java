/*
 * An Rx filter predicate over single content items, passing the ones a screen can list.
 */
package app.base.lib.core.util.search;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.search.SearchModel;

import app.playback.resume.StringUtils;
import rx.functions.Func1;

/** Keeps the search results a screen can show: items with an id and a name. */
public class SearchResultMapper implements Func1<ContentData, Boolean> {
    public final SearchModel model;

    public SearchResultMapper(SearchModel model) {
        this.model = model;
    }

    @Override
    public Boolean call(ContentData content) {
        // Null items are rejected before any field is read. Both id and name must pass
        // StringUtils.isNotEmpty.
        return content != null && StringUtils.isNotEmpty(content.id) && StringUtils.isNotEmpty(content.name);
    }
}
