/*
 * Collapses a search result so each series keeps just its first item, keyed by series id or,
 * without one, by the item's own id, in first-seen order.
 */
package app.base.lib.core.util.search;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.search.SearchModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.functions.Func1;

/** Series results: one entry per series (the first found; an item of no series stands for itself). */
public class EpisodeSearchFunc implements Func1<SearchModel.SearchResult, SearchModel.SearchResult> {
    public final SearchModel model;

    public EpisodeSearchFunc(SearchModel model) {
        this.model = model;
    }

    @Override
    public SearchModel.SearchResult call(SearchModel.SearchResult result) {
        Map<String, ContentData> bySeries = new LinkedHashMap<>();
        for (ContentData content : result.contents) {
            // Items A and B of series S, then C of no series, reduce to A then C.
            String seriesId = content.getSeriesId() != null ? content.getSeriesId() : content.id;
            if (!bySeries.containsKey(seriesId)) {
                bySeries.put(seriesId, content);
            }
        }
        // The incoming result is changed and returned.
        result.contents = new ArrayList<>(bySeries.values());
        return result;
    }
}
