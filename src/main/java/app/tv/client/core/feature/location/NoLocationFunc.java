/*
 * A status step for a location source that may give nothing; the location argument is ignored.
 */
package app.tv.client.core.feature.location;

import android.location.Location;

import com.symerex.client.connect.core.location.LocationChecker;

import rx.Single;
import rx.functions.Func1;

/** Status update: without a location permission the location counts as none (NOT_PERMITTED). */
public final class NoLocationFunc implements Func1<Location, Single<LocationChecker.LOCATION_PERMISSION_STATUS>> {
    public final LocationChecker checker;

    public NoLocationFunc(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public Single<LocationChecker.LOCATION_PERMISSION_STATUS> call(Location location) {
        // The result depends only on permission: with coarse or fine permission it is
        // QUERY_SUCCESS even for a null location, which LocationResultAction then treats as a
        // success.
        return Single.just(PermissionCheckFunc.isPermitted(checker) ? LocationChecker.LOCATION_PERMISSION_STATUS.QUERY_SUCCESS
                : LocationChecker.LOCATION_PERMISSION_STATUS.NOT_PERMITTED);
    }
}
