/*
 * Forwards an error from the reload of the page's item to EpisodeController.onError, which logs
 * it, hides loading and tells the view.
 */
package app.shared.client.lib.core.series;

import rx.functions.Action1;

/** The page's single item failed to reload: the controller reports it. */
public class LoadErrorAction implements Action1<Throwable> {
    public final EpisodeController controller;

    public LoadErrorAction(EpisodeController controller) {
        this.controller = controller;
    }

    @Override
    public void call(Throwable error) {
        controller.onError(error);
    }
}
