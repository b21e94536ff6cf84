/*
 * Stateless comparator behind one shared INSTANCE, with a private constructor.
 */
package app.ui.screen.search.result;

import com.symerex.client.connect.core.search.SearchModel;

import java.util.Comparator;

/** Orders search results by their kind's display index (channels, TV, movies, episodes, upcoming). */
public final class SearchResultComparator implements Comparator<SearchModel.SearchResult> {
    public static final SearchResultComparator INSTANCE = new SearchResultComparator();

    private SearchResultComparator() {
    }

    @Override
    public int compare(SearchModel.SearchResult a, SearchModel.SearchResult b) {
        // Integer.compare avoids the overflow that subtracting the indices could cause. Results of
        // the same kind compare as 0, so a stable sort keeps their original order.
        return Integer.compare(a.type.getDisplayIndex(), b.type.getDisplayIndex());
    }
}
