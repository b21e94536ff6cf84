/*
 * A process-wide relay of alerts through a PublishSubject. post pushes an alert to whoever is
 * subscribed at that moment. subscribe returns the Subscription that ends delivery to that
 * subscriber.
 */
package app.client.connect.base.core.dialog.alert;

import e.a.a.a.b.dialog.alert.Alert;
import rx.Subscriber;
import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * The app's alerts for whichever screen is on top: a screen subscribes while it is resumed and
 * shows the alerts posted meanwhile.
 */
public final class AlertManager {
    private static final AlertManager INSTANCE = new AlertManager();

    /**
     * A PublishSubject keeps nothing, so an alert posted while no screen is subscribed is lost.
     */
    private final PublishSubject<Alert> alerts = PublishSubject.create();

    public static AlertManager getInstance() {
        return INSTANCE;
    }

    /** Hands the alert to the subscribed screen, if any. */
    public void post(Alert alert) {
        alerts.onNext(alert);
    }

    public Subscription subscribe(Subscriber<Alert> subscriber) {
        return alerts.subscribe(subscriber);
    }
}
