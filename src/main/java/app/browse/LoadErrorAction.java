/*
 * Error callback of a Browse All page load, the counterpart of ContentLoadedAction.
 */
package app.browse;

import rx.functions.Action1;

/** A page of a Browse All list failed: the spinner goes and the network error dialog offers a retry. */
public class LoadErrorAction implements Action1<Throwable> {
    private final BrowseBaseFragment fragment;

    public LoadErrorAction(BrowseBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Throwable error) {
        // The in-flight marker and the spinner are cleared just as on success, before the error is
        // shown.
        fragment.subscription = null;
        fragment.setOverlayVisible(false);
        fragment.showLoadError(error);
    }
}
