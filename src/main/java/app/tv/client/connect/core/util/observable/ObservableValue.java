/*
 * Pairs a volatile field for direct reads with a subject for observers. Only setValue updates
 * both, so writing value directly reaches no observer.
 */
package app.tv.client.connect.core.util.observable;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/** A value whose changes can be observed; {@link #observable} replays the current value first. */
public class ObservableValue<T> {
    private final BehaviorSubject<T> subject;
    public volatile T value;
    public final Observable<T> observable;

    public ObservableValue(T initial) {
        value = initial;
        subject = BehaviorSubject.create(initial);
        observable = subject.asObservable();
    }

    public T getValue() {
        return value;
    }

    public void setValue(T newValue) {
        value = newValue;
        // The field is written before onNext, so an observer that reads value inside its callback
        // sees the new one; setting an equal value still emits.
        subject.onNext(newValue);
    }
}
