/*
 * Rx mapping step that wraps one search type's item list in a SearchResult of the given model.
 */
package app.base.lib.core.util.search;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.search.SearchModel;

import java.util.List;

import rx.functions.Func1;

/** Gathers the items found for one kind of search into that kind's result. */
public class SearchResultCollector implements Func1<List<ContentData>, SearchModel.SearchResult> {
    public final SearchModel model;
    public final SearchModel.SearchType type;

    public SearchResultCollector(SearchModel model, SearchModel.SearchType type) {
        this.model = model;
        this.type = type;
    }

    @Override
    public SearchModel.SearchResult call(List<ContentData> contents) {
        // SearchResult is an inner class, so it is created through the model instance. The list is
        // passed as given, not copied.
        return model.new SearchResult(type, contents);
    }
}
