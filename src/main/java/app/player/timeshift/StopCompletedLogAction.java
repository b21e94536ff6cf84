/*
 * When the stop completes, adds a split for the stopped playback to the request's TimingLogger. A
 * request made without timings is skipped by the null check.
 */
package app.player.timeshift;

import android.util.TimingLogger;

import rx.functions.Action0;

/** Marks in the request's timings that the previous player has stopped. */
public class StopCompletedLogAction implements Action0 {
    public final TimingLogger timings;

    public StopCompletedLogAction(TimingLogger timings) {
        this.timings = timings;
    }

    @Override
    public void call() {
        if (timings != null) {
            timings.addSplit("existing playback stopped");
        }
    }
}
