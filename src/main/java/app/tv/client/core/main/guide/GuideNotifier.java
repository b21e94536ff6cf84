/*
 * Holds one ready flag for the whole app; the BehaviorSubject replays the latest value to each new
 * subscriber, so late observers still learn that the guide is ready.
 */
package app.tv.client.core.main.guide;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/** Tells who waits for it that the guide has shown its rows. */
public final class GuideNotifier {
    public static final GuideNotifier instance = new GuideNotifier();

    private final BehaviorSubject<Boolean> ready = BehaviorSubject.create(false);

    private GuideNotifier() {
    }

    public void notifyReady() {
        ready.onNext(true);
    }

    public boolean isReady() {
        return Boolean.TRUE.equals(ready.getValue());
    }

    /** Emits whether the guide is ready, now and on each change. */
    public Observable<Boolean> observeReady() {
        // Repeated notifyReady calls emit true only once, and since only notifyReady writes the
        // flag, it never turns back to false.
        return ready.asObservable().distinctUntilChanged();
    }
}
