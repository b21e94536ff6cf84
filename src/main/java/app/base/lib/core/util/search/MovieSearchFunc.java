/*
 * Rx mapping step that prunes a search result with PlayableFilter and then labels every remaining
 * item a movie.
 */
package app.base.lib.core.util.search;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.search.SearchModel;

import java.util.ArrayList;

import rx.functions.Func1;

/** Movie results: keeps the movies that can be played (VOD, or aired ones on air or in catch-up), each marked a movie. */
public class MovieSearchFunc implements Func1<SearchModel.SearchResult, SearchModel.SearchResult> {
    public final SearchModel model;

    public MovieSearchFunc(SearchModel model) {
        this.model = model;
    }

    @Override
    public SearchModel.SearchResult call(SearchModel.SearchResult result) {
        // Filtering works on a new list, so the list the result held before is not shortened.
        result.contents = new ArrayList<>(result.contents);
        PlayableFilter.removeUnplayable(model, result.contents);
        for (ContentData content : result.contents) {
            // Every item left, including programs and series that passed the filter, is set to
            // MOVIE. The items are shared objects, so the change shows wherever they are
            // referenced.
            content.contentType = ContentData.ContentType.MOVIE;
        }
        return result;
    }
}
