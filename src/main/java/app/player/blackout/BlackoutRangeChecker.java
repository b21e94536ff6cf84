package app.player.blackout;

import com.symerex.client.connect.core.log.event.EventConstants;

import java.util.concurrent.CountDownLatch;

import app.channel.model.EpgSelection;
import app.content.util.logging.Logger;
import kotlin.Pair;

/**
 * Holds the answer of the last blackout range check: the program checked and whether it is blacked
 * out. A reader off the main thread may wait on {@link #rangeCheckLatch} for a pending check.
 */
public class BlackoutRangeChecker {
    /** Told when a check changes the blackout state. */
    public interface BlackoutStateListener {
        void onBlackoutStateChanged(boolean blackoutActive);
    }

    public final BlackoutStateListener listener;
    public volatile Pair<EpgSelection, Boolean> lastResult;
    public volatile CountDownLatch rangeCheckLatch = new CountDownLatch(1);
    /** Whether a new check has been asked for and not answered yet. */
    public volatile boolean checkPending;

    public BlackoutRangeChecker(BlackoutStateListener listener) {
        this.listener = listener;
    }

    /** Asks for a new check; the current answer stays readable until the new one arrives. */
    public void scheduleRangeCheck() {
        if (!checkPending) {
            checkPending = true;
            rangeCheckLatch = new CountDownLatch(1);
            Logger.getInstance().log("BlackoutRangeChecker", EventConstants.LogLevel.DEBUG, "range check scheduled");
        }
    }

    /** Records the answer of a check and releases any reader waiting for it. */
    public void onRangeChecked(EpgSelection selection, boolean blackedOut) {
        Pair<EpgSelection, Boolean> previous = lastResult;
        lastResult = new Pair<>(selection, blackedOut);
        checkPending = false;
        rangeCheckLatch.countDown();
        if (listener != null && (previous == null || previous.getSecond() != blackedOut)) {
            listener.onBlackoutStateChanged(blackedOut);
        }
    }
}
