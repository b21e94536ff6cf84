/*
 * A source that reads the checker's location manager for its provider at subscription time, on the
 * subscribing thread.
 */
package app.tv.client.core.feature.location;

import android.annotation.SuppressLint;
import android.location.Location;

import com.symerex.client.connect.core.location.LocationChecker;

import rx.Single;
import rx.SingleSubscriber;

/** The last location the checker's provider knows (null when none); no permission is an error. */
public final class LastKnownLocationOnSubscribe implements Single.OnSubscribe<Location> {
    public final LocationChecker checker;

    public LastKnownLocationOnSubscribe(LocationChecker checker) {
        this.checker = checker;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void call(SingleSubscriber<? super Location> subscriber) {
        try {
            // Returns the cached fix without waiting for a new one; when no fix exists, null
            // passes on as a success.
            subscriber.onSuccess(checker.locationManager.getLastKnownLocation(checker.provider));
        } catch (SecurityException e) {
            // LocationErrorAction maps this error to NOT_PERMITTED; other exceptions are not
            // caught here.
            subscriber.onError(e);
        }
    }
}
