/*
 * Stores the elapsed-realtime clock at creation; elapsedMs gives the milliseconds since then,
 * unaffected by wall-clock changes.
 */
package app.player.timeshift;

import android.os.SystemClock;

/** When a session model fetch started, to log how long it took. */
public class ModelFetchContext {
    public final long startedAt = SystemClock.elapsedRealtime();

    public long elapsedMs() {
        return SystemClock.elapsedRealtime() - startedAt;
    }
}
