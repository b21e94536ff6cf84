/*
 * The last consumer of the check's status: it records whether the location is valid on the
 * checker, then tells the callback or opens a dialog. The callback is read once at the start, so a
 * change to it during this call is not seen.
 */
package app.tv.client.core.feature.location;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.symerex.client.connect.core.location.LocationChecker;

import app.logo.PermissionDialog;

/**
 * The check's outcome: a location found (QUERY_SUCCESS, PERMITTED) is valid and the caller told;
 * a missing permission shows the permission explainer, whose button asks for it; any other
 * status marks the location invalid and shows the LOC error with Retry.
 */
public final class LocationResultAction implements rx.functions.Action1<LocationChecker.LOCATION_PERMISSION_STATUS> {
    public static final int PERMISSION_REQUEST_CODE = 1;
    public final LocationChecker checker;

    public LocationResultAction(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public void call(LocationChecker.LOCATION_PERMISSION_STATUS status) {
        LocationChecker.LocationCallback callback = checker.callback;
        switch (status) {
            case QUERY_SUCCESS:
            case PERMITTED:
                checker.setValidLocation("Y");
                if (callback != null) {
                    callback.onSuccess();
                }
                break;
            case NOT_PERMITTED:
                checker.setValidLocation("N");
                Activity activity = checker.activityRef != null ? checker.activityRef.get() : null;
                // With the activity gone no dialog can be shown, so the failure is reported with
                // true and the method returns.
                if (activity == null) {
                    if (callback != null) {
                        callback.onFailure(true);
                    }
                    return;
                }
                // The dialog is kept on the checker, and its button asks only for coarse location,
                // with request code 1 so that the activity's permission result can be matched.
                checker.dialog = new PermissionDialog(activity, 1, which -> ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE));
                checker.dialog.show(activity);
                if (callback != null) {
                    // Reported with false while the explainer is open, unlike the true sent when
                    // no activity remains.
                    callback.onFailure(false);
                }
                break;
            default:
                // Covers every other status, including MOCK_LOCATION_SERVICE_ENABLED and
                // NO_LOCATION_AVAILABLE.
                checker.setValidLocation("N");
                checker.showLocationError(status);
                break;
        }
    }
}
