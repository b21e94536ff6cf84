/*
 * An adapter that lets the location chain flatMap a Location into the checker's status Single; it
 * adds no logic, so whatever resolveLocation does with a null location applies unchanged.
 */
package app.tv.client.core.feature.location;

import android.location.Location;

import com.symerex.client.connect.core.location.LocationChecker;

import rx.Single;
import rx.functions.Func1;

/** Turns the location found into the check's status ({@link LocationChecker#resolveLocation}). */
public final class ResolveLocationFunc implements Func1<Location, Single<LocationChecker.LOCATION_PERMISSION_STATUS>> {
    public final LocationChecker checker;

    public ResolveLocationFunc(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public Single<LocationChecker.LOCATION_PERMISSION_STATUS> call(Location location) {
        return checker.resolveLocation(location);
    }
}
