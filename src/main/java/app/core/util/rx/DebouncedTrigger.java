/*
 * Callers push Boolean events into the subject; start builds the single subscription that carries
 * them, debounced or not, to the action.
 */
package app.core.util.rx;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Runs an action for bursts of events on {@link #events}: once per burst, after the events have
 * been quiet for the debounce time (none: each event), on the main thread. Runs once
 * {@link #start()} is called, until {@link #subscription} is unsubscribed.
 */
public class DebouncedTrigger {
    public final PublishSubject<Boolean> events = PublishSubject.create();
    public final Action1<Boolean> action;
    public final long debounceMs;
    public final Scheduler scheduler;
    public Subscription subscription;

    public DebouncedTrigger(Action1<Boolean> action) {
        this(action, 0L);
    }

    public DebouncedTrigger(Action1<Boolean> action, long debounceMs) {
        this.action = action;
        this.debounceMs = debounceMs;
        this.scheduler = AndroidSchedulers.mainThread();
    }

    public void start() {
        // A live subscription means start already ran, so a second call returns instead of
        // subscribing the action twice.
        if (subscription != null && !subscription.isUnsubscribed()) {
            return;
        }
        // The empty error callback keeps a stream error from being thrown; the PublishSubject
        // drops events sent while nothing is subscribed, including those before start.
        subscription = (debounceMs > 0 ? events.debounce(debounceMs, TimeUnit.MILLISECONDS) : events)
                .observeOn(scheduler)
                .subscribe(action, error -> { });
    }
}
