/*
 * Receives alerts from AlertManager's subject on whatever thread posts them and shows each one on
 * the activity's UI thread.
 */
package app.client.connect.base.ui.vidlist;

import android.app.Activity;

import e.a.a.a.b.dialog.alert.Alert;
import rx.Subscriber;

/** Shows the app's alerts on the screen while it is resumed. */
public final class AlertSubscriber extends Subscriber<Alert> {
    public final Activity activity;

    public AlertSubscriber(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Alert alert) {
        activity.runOnUiThread(() -> alert.show(activity));
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }
}
