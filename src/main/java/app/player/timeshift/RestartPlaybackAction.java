/*
 * A completion action that starts playback over once the previous player has stopped. It drops the
 * session's player reference, returns the flow model to STOPPED, and calls requestPlayback again
 * with the timings, timeshift flag and started callback it was built with.
 */
package app.player.timeshift;

import android.util.TimingLogger;

import com.symerex.client.connect.core.media.session.State;

import rx.functions.Action0;

/** Once the previous player has stopped, runs the playback request again from the stopped state. */
public class RestartPlaybackAction implements Action0 {
    public final PlaybackSession session;
    public final TimingLogger timings;
    public final boolean noTimeshift;
    public final Action0 playbackStarted;

    public RestartPlaybackAction(PlaybackSession session, TimingLogger timings, boolean noTimeshift, Action0 playbackStarted) {
        this.session = session;
        this.timings = timings;
        this.noTimeshift = noTimeshift;
        this.playbackStarted = playbackStarted;
    }

    @Override
    public void call() {
        // Cleared before the new request, so the request starts from no player and the STOPPED
        // state that a new PlaybackModel also starts in.
        session.player = null;
        session.playbackModel.setState(State.STOPPED);
        session.requestPlayback(timings, noTimeshift, playbackStarted);
    }
}
