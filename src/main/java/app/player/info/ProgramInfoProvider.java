/*
 * Reads the current program through the session's timeshift on every call and keeps no copy of it.
 */
package app.player.info;

import com.symerex.client.rest.data.ProgramData;

import app.player.timeshift.PlaybackSession;

/** The program a playback session is showing now (from its timeshift window), or null. */
public class ProgramInfoProvider {
    public final PlaybackSession session;

    public ProgramInfoProvider(PlaybackSession session) {
        this.session = session;
    }

    public ProgramData getProgram() {
        // Null when either the session or its timeshift is missing. Otherwise it returns whatever
        // the timeshift reports.
        return session != null && session.timeshift != null ? session.timeshift.getProgramData() : null;
    }
}
