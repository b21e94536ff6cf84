/*
 * Reacts to the error dialog's buttons: the action button calls loadPage again, and any other
 * button closes the page only when it has no item yet, so a page already showing content stays
 * open.
 */
package app.shared.client.lib.mobile.details;

import e.a.a.a.b.dialog.alert.Alert;

/** The buttons of a details page's load error: retry loads the page again, close leaves it. */
public class ErrorActionHandler implements Alert.ButtonListener {
    public final DetailsActivity activity;

    public ErrorActionHandler(DetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        if (which == Alert.BUTTON_ACTION) {
            activity.loadPage();
        } else if (activity.currentContent == null) {
            activity.finish();
        }
    }
}
