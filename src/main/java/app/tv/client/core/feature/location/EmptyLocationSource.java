/*
 * A singleton enum source that emits a null location at once and never fails, so the following
 * steps must accept null.
 */
package app.tv.client.core.feature.location;

import android.location.Location;

import rx.Single;
import rx.SingleSubscriber;

/** A location source with no location: the check goes on as if none were known. */
public enum EmptyLocationSource implements Single.OnSubscribe<Location> {
    INSTANCE;

    @Override
    public void call(SingleSubscriber<? super Location> subscriber) {
        subscriber.onSuccess(null);
    }
}
