/*
 * A step of the location chain that can downgrade a successful query, judged by the location given
 * at construction.
 */
package app.tv.client.core.feature.location;

import android.location.Location;

import com.symerex.client.connect.core.location.LocationChecker;

import rx.Single;
import rx.functions.Func1;

/** Status update: a location read from a mock provider is not a valid location. */
public final class LocationStatusMapper implements Func1<LocationChecker.LOCATION_PERMISSION_STATUS, Single<LocationChecker.LOCATION_PERMISSION_STATUS>> {
    public final LocationChecker checker;
    public final Location location;

    public LocationStatusMapper(LocationChecker checker, Location location) {
        this.checker = checker;
        this.location = location;
    }

    @Override
    public Single<LocationChecker.LOCATION_PERMISSION_STATUS> call(LocationChecker.LOCATION_PERMISSION_STATUS status) {
        // Only QUERY_SUCCESS is tested: a mocked fix turns it into MOCK_LOCATION_SERVICE_ENABLED,
        // which LocationResultAction handles as an error, and every other status, such as
        // NOT_PERMITTED, passes through unchanged.
        if (status == LocationChecker.LOCATION_PERMISSION_STATUS.QUERY_SUCCESS && checker.isMockLocation(location)) {
            return Single.just(LocationChecker.LOCATION_PERMISSION_STATUS.MOCK_LOCATION_SERVICE_ENABLED);
        }
        return Single.just(status);
    }
}
