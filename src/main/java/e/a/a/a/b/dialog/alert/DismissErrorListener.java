/*
 * Relays a dialog's dismissal to the listener held in ErrorDialog's errorCause, passing the
 * dialog's errorType; both fields are read when the dismissal happens, so values set after
 * construction count.
 */
package e.a.a.a.b.dialog.alert;

import android.content.DialogInterface;

/**
 * Tells an error dialog's {@link ErrorDialog.ErrorDismissListener} that the user dismissed it.
 */
public final class DismissErrorListener implements DialogInterface.OnDismissListener {
    private final ErrorDialog dialog;

    public DismissErrorListener(ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // With no listener set, the dismissal is dropped.
        if (dialog.errorCause != null) {
            dialog.errorCause.onUserDismissedError(dialog.errorType);
        }
    }
}
