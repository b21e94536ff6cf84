/*
 * Shows a no-network dialog on the given activity unless the dialog it showed last is still added.
 */
package app.error;

import android.app.Activity;

import e.a.a.a.b.dialog.alert.Alert;

/**
 * Handles a network error on an offline phone or tablet: shows one no-network dialog at a time.
 */
public class NetworkErrorHandler {
    private Alert shown;

    public void handleNetworkError(Activity activity) {
        // Once the last dialog is no longer added, the next error creates and shows a fresh
        // dialog; the old one is replaced, not reused.
        if (shown != null && shown.isAdded()) {
            return;
        }
        shown = new NoNetworkErrorDialog().createDialog();
        shown.show(activity);
    }
}
