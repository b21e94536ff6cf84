/*
 * Checks a session in a fixed order. A null or released session is stopped without an error. After
 * that, a non-empty failure reason stops the session and is then passed to showError. An empty
 * reason counts as no failure, and false means playback may go on.
 */
package app.playback.start;

import app.player.timeshift.PlaybackSession;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Decides, as a playback starts, whether it may go on: a session that is released or already
 * failed to load is stopped and its failure shown.
 */
public final class StartPlaybackHandler {
    private StartPlaybackHandler() {
    }

    /** Returns true when the start was stopped. */
    public static boolean handle(Action0 stop, Action1<String> showError, PlaybackSession session) {
        if (session == null || session.released) {
            stop.call();
            return true;
        }
        String failure = session.getFailureReason();
        if (failure != null && !failure.isEmpty()) {
            stop.call();
            showError.call(failure);
            return true;
        }
        return false;
    }
}
