/*
 * Reloads Recently Watched on any recordings event, ignoring the payload. It does so only while
 * the fragment is added, so a detached fragment is never asked to load.
 */
package app.tv.ui.fragment;

import rx.functions.Action1;

/** The recordings changed: Recently Watched (which holds recordings) is loaded again. */
public final class RecordingsChangedAction implements Action1<Object> {
    public final MainMenuFragment fragment;

    public RecordingsChangedAction(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object recordings) {
        if (fragment.isAdded()) {
            fragment.loadRecentlyWatched();
        }
    }
}
