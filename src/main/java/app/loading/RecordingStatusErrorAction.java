/*
 * Handles a failed refetch of the recording. Whatever the throwable, the player is left through
 * PostPlaybackNavigator.exit(false), so the session keeps running and the error itself is not
 * logged.
 */
package app.loading;

import rx.functions.Action1;

/** The ended recording could not be fetched again: the player is left. */
public class RecordingStatusErrorAction implements Action1<Throwable> {
    public final Object navigator;
    public final Object controller;

    public RecordingStatusErrorAction(Object navigator, Object controller) {
        this.navigator = navigator;
        this.controller = controller;
    }

    @Override
    public void call(Throwable throwable) {
        new PostPlaybackNavigator(navigator, controller).exit(false);
    }
}
