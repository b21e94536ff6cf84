/*
 * Loads a channel's blackout ranges once and answers position lookups against them, and also holds
 * the answer of separate range checks. start fills ranges in the background. blackoutAt reads the
 * ranges and records the matching one in pendingPair and lastResult. scheduleRangeCheck and
 * onRangeChecked open and close a round of checking. The fields are volatile because the load and
 * the readers run on different threads. rangeCheckLatch is replaced for each round, so a reader
 * waits on whichever latch it read.
 */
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

    /**
     * Without an api and a channel, start loads nothing, so ranges stays null and blackoutAt
     * answers ERROR.
     */
    public BlackoutRangeChecker(BlackoutStateListener listener) {
        this(null, null, listener);
    }

    public BlackoutRangeChecker(BlackoutApi api, app.channel.model.Channel channel, BlackoutStateListener listener) {
        this.api = api;
        this.channel = channel;
        this.listener = listener;
    }

    public final BlackoutApi api;
    public final app.channel.model.Channel channel;
    /** The channel's blackouts, once loaded; null before. */
    public volatile java.util.List<com.symerex.client.rest.data.BlackoutRange> ranges;
    public rx.Subscription subscription;
    /** The blackout range the position is in (as a program) and whether it blacks the program out. */
    public volatile Pair<com.symerex.client.rest.data.ProgramData, Boolean> pendingPair;

    /** Loads the channel's blackouts; readers may wait on {@link #rangeCheckLatch} until they are in. */
    public void start() {
        if (api == null || channel == null) {
            return;
        }
        // checkPending is set before subscribing, so a scheduleRangeCheck during the load keeps
        // the latch that the load will count down.
        checkPending = true;
        subscription = api.getBlackouts(channel.id).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(loaded -> {
            ranges = loaded;
            checkPending = false;
            rangeCheckLatch.countDown();
        }, error -> {
            Logger.getInstance().log("BlackoutRangeChecker", EventConstants.LogLevel.WARN, "blackouts of {} not loaded: {}", channel.id, error);
            // A failed load leaves an empty list, so lookups answer NONE instead of ERROR. Waiting
            // readers are released in either case.
            ranges = java.util.Collections.emptyList();
            checkPending = false;
            rangeCheckLatch.countDown();
        });
    }

    /**
     * The blackout at the position (epoch seconds); also records the range it is in as the checked
     * program (for {@link #lastResult}) and as {@link #pendingPair}.
     */
    public com.symerex.client.connect.core.media.blackout.Blackout blackoutAt(long positionSeconds) {
        java.util.List<com.symerex.client.rest.data.BlackoutRange> loaded = ranges;
        // Before the load finishes there is nothing to compare with, so the answer is ERROR rather
        // than NONE.
        if (loaded == null) {
            return com.symerex.client.connect.core.media.blackout.Blackout.ERROR;
        }
        for (com.symerex.client.rest.data.BlackoutRange range : loaded) {
            // Ranges are half-open, in epoch seconds. Example: with 1000-2000, the positions 1000
            // and 1999 match but 2000 does not. The first matching range in list order wins.
            if (range.start_time <= positionSeconds && positionSeconds < range.end_time) {
                com.symerex.client.rest.data.ProgramData program = new com.symerex.client.rest.data.ProgramData();
                program.channel_id = range.channel_id;
                program.start_time = range.start_time;
                program.end_time = range.end_time;
                // The pair is replaced only when the position enters a range with a different
                // start, so repeated lookups inside one range keep the same pair.
                if (pendingPair == null || pendingPair.getFirst().start_time != range.start_time) {
                    pendingPair = new Pair<>(program, false);
                }
                // Recorded without telling the listener: the policy applier marks the start of a blackout.
                lastResult = new Pair<>(new EpgSelection(channel, program), true);
                // A range with no type is treated as TEXT; the type string names a Blackout.Type
                // constant.
                String type = range.type != null ? range.type : "TEXT";
                return new com.symerex.client.connect.core.media.blackout.Blackout(
                        com.symerex.client.connect.core.media.blackout.Blackout.Type.valueOf(type), range.value);
            }
        }
        // A position outside every range clears pendingPair, so the next entry into a range
        // creates a new pair.
        pendingPair = null;
        return com.symerex.client.connect.core.media.blackout.Blackout.NONE;
    }

    /** The range as log text. */
    public String describe(com.symerex.client.rest.data.ProgramData range) {
        // Example: channel c with range 1000-2000 gives "c 1000-2000".
        return range == null ? "none" : range.channel_id + " " + range.start_time + "-" + range.end_time;
    }

    /** Asks for a new check; the current answer stays readable until the new one arrives. */
    public void scheduleRangeCheck() {
        // A request made while a check is pending changes nothing, so readers already waiting keep
        // the latch that the pending answer will release.
        if (!checkPending) {
            checkPending = true;
            // A new latch is needed because a latch that has been counted down cannot be reset.
            // Readers that read the field from now on wait for this round.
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
        // The listener hears only changes: the first answer, or one whose blackout flag differs
        // from the previous answer. Example: true after false notifies, but true after true does
        // not, even when the earlier true was recorded by blackoutAt.
        if (listener != null && (previous == null || previous.getSecond() != blackedOut)) {
            listener.onBlackoutStateChanged(blackedOut);
        }
    }
}
