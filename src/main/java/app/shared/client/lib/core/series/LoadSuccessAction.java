/*
 * Calls EpisodeController.onContentItemLoaded when the reload completes; that method reads the
 * item from the controller's current loader.
 */
package app.shared.client.lib.core.series;

import rx.functions.Action0;

/** The page's single item has reloaded: the controller shows it. */
public class LoadSuccessAction implements Action0 {
    public final EpisodeController controller;

    public LoadSuccessAction(EpisodeController controller) {
        this.controller = controller;
    }

    @Override
    public void call() {
        controller.onContentItemLoaded();
    }
}
