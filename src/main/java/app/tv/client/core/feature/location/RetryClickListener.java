/*
 * An alert button listener that restarts the location lookup through the checker; the button index
 * is ignored, so any button using this listener retries.
 */
package app.tv.client.core.feature.location;

import com.symerex.client.connect.core.location.LocationChecker;

import e.a.a.a.b.dialog.alert.Alert;

/** Retry on the location error: the location is looked up again. */
public final class RetryClickListener implements Alert.ButtonListener {
    public final LocationChecker checker;

    public RetryClickListener(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        checker.requestLocation();
    }
}
