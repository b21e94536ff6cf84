/*
 * A dismiss listener for the location error dialog.
 */
package app.tv.client.core.feature.location;

import android.app.Activity;
import android.content.DialogInterface;

import com.symerex.client.connect.core.location.LocationChecker;

/**
 * The location error closed: when its screen is gone (no Retry can follow), the check's caller
 * is told it failed, cancelled.
 */
public final class DialogDismissAction implements DialogInterface.OnDismissListener {
    public final LocationChecker checker;

    public DialogDismissAction(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = checker.activityRef != null ? checker.activityRef.get() : null;
        // While the activity is alive and not finishing, nothing is reported; a cleared reference
        // or a finishing activity sends onFailure(true), and with no callback nothing happens.
        if ((activity == null || activity.isFinishing()) && checker.callback != null) {
            checker.callback.onFailure(true);
        }
    }
}
