/*
 * An RxJava completion callback that marks a timing split when a timing logger was given, then
 * asks the session to start playback with that logger.
 */
package app.player.timeshift;

import android.util.TimingLogger;

import rx.functions.Action0;

/** Once the session model is stored, requests its playback. */
public class FetchCompletedAction implements Action0 {
    public final PlaybackSession session;
    public final TimingLogger timings;

    public FetchCompletedAction(PlaybackSession session, TimingLogger timings) {
        this.session = session;
        this.timings = timings;
    }

    @Override
    public void call() {
        if (timings != null) {
            timings.addSplit("session model fetched");
        }
        // A null logger is passed on as is.
        session.requestPlayback(timings, false, null);
    }
}
