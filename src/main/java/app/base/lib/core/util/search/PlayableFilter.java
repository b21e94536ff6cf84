/*
 * Shared by the movie and TV search steps to prune a result list in place.
 */
package app.base.lib.core.util.search;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.search.SearchModel;

import java.util.Iterator;
import java.util.List;

/** Drops from past-week results the programs and series that cannot be played (SearchModel.hasPlayableContent). */
final class PlayableFilter {
    private PlayableFilter() {
    }

    static void removeUnplayable(SearchModel model, List<ContentData> contents) {
        for (Iterator<ContentData> it = contents.iterator(); it.hasNext(); ) {
            ContentData content = it.next();
            // Only ref types PROGRAM and SERIES, in any letter case, are checked. Others, such as
            // VOD, and a null ref type always stay.
            boolean checked = SearchRequest.RefType.PROGRAM.name().equalsIgnoreCase(content.refType)
                    || SearchRequest.RefType.SERIES.name().equalsIgnoreCase(content.refType);
            if (checked && !model.hasPlayableContent(content)) {
                // Removing through the iterator avoids ConcurrentModificationException. The list
                // must support removal, which the callers' ArrayList copies do.
                it.remove();
            }
        }
    }
}
