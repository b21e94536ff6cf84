/*
 * Holds one session's flow state, which starts at STOPPED and is set by the error handler, the
 * events router and the restart action. setState writes a verbose log line only on a real change,
 * and a repeat of the current state does nothing.
 */
package app.player.timeshift;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.session.State;

import app.content.util.logging.Logger;

/** The playback flow state of a session. */
public class PlaybackModel {
    public final PlaybackSession session;
    /**
     * volatile, so a state set on one thread is seen by readers on another thread without locking.
     */
    public volatile State state = State.STOPPED;

    public PlaybackModel(PlaybackSession session) {
        this.session = session;
    }

    public void setState(State newState) {
        if (state != newState) {
            Logger.getInstance().log("PlaybackModel", EventConstants.LogLevel.VERBOSE, "state {} -> {}", state, newState);
            state = newState;
        }
    }

    @Override
    public String toString() {
        return state.toString();
    }
}
