/*
 * Turns a thrown error into a status value, so the location chain emits a status instead of
 * failing.
 */
package app.tv.client.core.feature.location;

import com.symerex.client.connect.core.location.LocationChecker;

import rx.functions.Func1;

/** A failed location lookup as a status: a refused permission is NOT_PERMITTED, anything else no location. */
public final class LocationErrorAction implements Func1<Throwable, LocationChecker.LOCATION_PERMISSION_STATUS> {
    public final LocationChecker checker;

    public LocationErrorAction(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public LocationChecker.LOCATION_PERMISSION_STATUS call(Throwable throwable) {
        // Only SecurityException and its subclasses count as a permission problem; an
        // IllegalArgumentException, for example, becomes NO_LOCATION_AVAILABLE.
        return throwable instanceof SecurityException
                ? LocationChecker.LOCATION_PERMISSION_STATUS.NOT_PERMITTED
                : LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE;
    }
}
