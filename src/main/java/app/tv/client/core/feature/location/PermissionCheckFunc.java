/*
 * The permission step of the location chain; it also offers the permission test as a static
 * helper, which NoLocationFunc reuses.
 */
package app.tv.client.core.feature.location;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.symerex.client.connect.core.location.LocationChecker;

import rx.Single;
import rx.functions.Func1;

/**
 * After the settings passed (PERMITTED): QUERY_SUCCESS when the app holds a location permission,
 * else NOT_PERMITTED. Any other status is passed on.
 */
public final class PermissionCheckFunc implements Func1<LocationChecker.LOCATION_PERMISSION_STATUS, Single<LocationChecker.LOCATION_PERMISSION_STATUS>> {
    public final LocationChecker checker;

    public PermissionCheckFunc(LocationChecker checker) {
        this.checker = checker;
    }

    /** Whether the app may read the location (coarse or fine). */
    public static boolean isPermitted(LocationChecker checker) {
        // Either permission is enough; fine is checked only when coarse is denied, and the check
        // uses the checker's context, not an activity.
        return ContextCompat.checkSelfPermission(checker.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(checker.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public Single<LocationChecker.LOCATION_PERMISSION_STATUS> call(LocationChecker.LOCATION_PERMISSION_STATUS status) {
        // Statuses other than PERMITTED, such as NOT_PERMITTED or NO_LOCATION_AVAILABLE, pass
        // through unchanged. Example: PERMITTED with only fine permission granted gives
        // QUERY_SUCCESS, and with neither granted gives NOT_PERMITTED.
        if (status != LocationChecker.LOCATION_PERMISSION_STATUS.PERMITTED) {
            return Single.just(status);
        }
        return Single.just(isPermitted(checker) ? LocationChecker.LOCATION_PERMISSION_STATUS.QUERY_SUCCESS
                : LocationChecker.LOCATION_PERMISSION_STATUS.NOT_PERMITTED);
    }
}
