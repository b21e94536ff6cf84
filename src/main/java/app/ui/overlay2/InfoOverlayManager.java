/*
 * Keeps at most one parental-PIN information alert on screen through a single shared instance:
 * showing a new alert first dismisses the one it holds, and dismissing always forgets it.
 */
package app.ui.overlay2;

import android.app.Activity;

import com.amarillo.tv.platform.R;

import e.a.a.a.b.dialog.alert.Alert;
import e.a.a.a.b.dialog.alert.AlertDialogFragment;

/**
 * The one information overlay shown over a screen: tells the user that parental controls need a
 * PIN on the account first (side menu, account without a PIN).
 */
public final class InfoOverlayManager {
    public static final InfoOverlayManager INSTANCE = new InfoOverlayManager();

    private Alert dialog;

    private InfoOverlayManager() {
    }

    public void showDialog(Activity activity) {
        dismissDialog();
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder();
        builder.titleResId = R.string.parental_controls_text;
        builder.messageResId = R.string.parental_controls_no_pin_message;
        dialog = builder.createDialog();
        dialog.show(activity);
    }

    public void dismissDialog() {
        // Only an alert that is still added is dismissed; allowing state loss lets this run after
        // the activity has saved its state.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
        dialog = null;
    }
}
