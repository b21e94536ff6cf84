/*
 * Rx filter step that prunes unplayable programs and series from a TV result and rejects results
 * left empty.
 */
package app.base.lib.core.util.search;

import com.symerex.client.connect.core.search.SearchModel;

import java.util.ArrayList;

import rx.functions.Func1;

/** TV results: keeps the programs that can be played now (on air or catch-up); passes when some are left. */
public class TvSearchFunc implements Func1<SearchModel.SearchResult, Boolean> {
    public final SearchModel model;

    public TvSearchFunc(SearchModel model) {
        this.model = model;
    }

    @Override
    public Boolean call(SearchModel.SearchResult result) {
        // Besides answering, the predicate replaces the result's contents with the pruned copy.
        // Unlike MovieSearchFunc, it does not relabel the items.
        result.contents = new ArrayList<>(result.contents);
        PlayableFilter.removeUnplayable(model, result.contents);
        return !result.contents.isEmpty();
    }
}
