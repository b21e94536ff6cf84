/*
 * Signals go into subject; start wires subject through debounce to the handler and stop
 * unsubscribes, so signals sent while stopped are dropped by the PublishSubject.
 */
package app.core.util.rx;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Passes the last of a burst of signals sent to {@link #subject} to the handler once no new one
 * came for the timeout; the handler runs on the main thread. Started by {@link #start()}.
 */
public class Debouncer {
    public final PublishSubject<Object> subject = PublishSubject.create();
    public final Action1<Object> handler;
    public final Scheduler scheduler;
    public final long timeout;
    public final TimeUnit unit;
    public Subscription subscription;

    public Debouncer(Action1<Object> handler, Scheduler scheduler, long timeout, TimeUnit unit) {
        this.handler = handler;
        this.scheduler = scheduler;
        this.timeout = timeout;
        // A null unit is read as seconds, so a timeout of 2 with no unit waits two seconds.
        this.unit = unit != null ? unit : TimeUnit.SECONDS;
    }

    public void start() {
        // Stopping first lets start be called again to restart without leaving a second
        // subscription running.
        stop();
        // A null scheduler leaves the timer on RxJava's default computation scheduler; e.g.
        // timeout 300 ms and signals at 0, 100 and 250 ms deliver only the last, at 550 ms.
        rx.Observable<Object> debounced = scheduler != null ? subject.debounce(timeout, unit, scheduler) : subject.debounce(timeout, unit);
        subscription = debounced.observeOn(AndroidSchedulers.mainThread()).subscribe(handler);
    }

    public void stop() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
