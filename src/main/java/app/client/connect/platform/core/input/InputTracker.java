/*
 * Stamps remote input in the activity with the monotonic elapsed-realtime clock.
 */
package app.client.connect.platform.core.input;

import android.app.Activity;
import android.os.SystemClock;

/** The time of the last remote input in the TV activity. */
public class InputTracker {
    public final Activity activity;
    /**
     * Starts at construction, so idle time counts from creation until the first input.
     */
    public long lastInputTime = SystemClock.elapsedRealtime();

    public InputTracker(Activity activity) {
        this.activity = activity;
    }

    public void onInput() {
        lastInputTime = SystemClock.elapsedRealtime();
    }
}
