/*
 * Rx mapping step that keeps the items whose program starts after the current environment time and
 * orders them by start time.
 */
package app.base.lib.core.util.search;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.search.SearchModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.env.ApiEnvironment;
import rx.functions.Func1;

/**
 * Upcoming results: only programs that have not started yet (the request's window starts at a
 * rounded-down now), soonest first.
 */
public class UpcomingSearchFunc implements Func1<SearchModel.SearchResult, SearchModel.SearchResult> {
    public final SearchModel model;

    public UpcomingSearchFunc(SearchModel model) {
        this.model = model;
    }

    @Override
    public SearchModel.SearchResult call(SearchModel.SearchResult result) {
        // Now is read once per call, so every item is compared against the same instant.
        long now = ApiEnvironment.now();
        List<ContentData> upcoming = new ArrayList<>();
        for (ContentData content : result.contents) {
            // Items without a program, and programs starting exactly now, are dropped.
            if (content.program != null && content.program.start_time > now) {
                upcoming.add(content);
            }
        }
        // With now 1000 and starts 900, 1500 and 1200, the result is 1200 then 1500. The sort is
        // stable, so items with equal starts keep their result order.
        Collections.sort(upcoming, (a, b) -> Long.compare(a.program.start_time, b.program.start_time));
        result.contents = upcoming;
        return result;
    }
}
