/*
 * The location argument is dropped and the status comes entirely from checkLocationSettings, so
 * this step cannot tell whether the location itself is usable.
 */
package app.tv.client.core.feature.location;

import android.location.Location;

import com.symerex.client.connect.core.location.LocationChecker;

import rx.Single;
import rx.functions.Func1;

/** With a location found, the device's location settings decide the status next. */
public final class SettingsCheckFunc implements Func1<Location, Single<LocationChecker.LOCATION_PERMISSION_STATUS>> {
    public final LocationChecker checker;

    public SettingsCheckFunc(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public Single<LocationChecker.LOCATION_PERMISSION_STATUS> call(Location location) {
        return checker.checkLocationSettings();
    }
}
