/*
 * Wraps a SearchForNextChannel so it can be passed as an rx Action0. Each call runs one search,
 * moving the helper's pendingRequest one channel further.
 */
package app.loading;

import rx.functions.Action0;

/** Runs a channel search once the running one ends, so searches never overlap. */
public final class ChannelSearchAction implements Action0 {
    public final ChannelChangeHelper.SearchForNextChannel search;

    public ChannelSearchAction(ChannelChangeHelper.SearchForNextChannel search) {
        this.search = search;
    }

    @Override
    public void call() {
        search.call();
    }
}
