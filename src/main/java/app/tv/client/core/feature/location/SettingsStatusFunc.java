/*
 * Turns the provider's on/off flag into a ready Single of a permission status, so that it can
 * follow a Single that reads the flag.
 */
package app.tv.client.core.feature.location;

import com.symerex.client.connect.core.location.LocationChecker;

import rx.Single;
import rx.functions.Func1;

/** Provider on: PERMITTED (the permission is checked next); off: LOCATION_SERVICES_NOT_ENABLED. */
public final class SettingsStatusFunc implements Func1<Boolean, Single<LocationChecker.LOCATION_PERMISSION_STATUS>> {
    public final LocationChecker checker;

    public SettingsStatusFunc(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public Single<LocationChecker.LOCATION_PERMISSION_STATUS> call(Boolean enabled) {
        // Only an exact TRUE counts as on, so false and null both give
        // LOCATION_SERVICES_NOT_ENABLED.
        return Single.just(Boolean.TRUE.equals(enabled)
                ? LocationChecker.LOCATION_PERMISSION_STATUS.PERMITTED
                : LocationChecker.LOCATION_PERMISSION_STATUS.LOCATION_SERVICES_NOT_ENABLED);
    }
}
