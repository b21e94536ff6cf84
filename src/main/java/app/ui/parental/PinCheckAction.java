/*
 * Runs after a right PIN: dismisses the dialog first, then tells its listener, when one is set,
 * that the PIN was verified.
 */
package app.ui.parental;

import rx.functions.Action0;

/** The right PIN in the parental PIN dialog: the dialog closes and its listener is told. */
public class PinCheckAction implements Action0 {
    public final ParentalPinDialog dialog;

    public PinCheckAction(ParentalPinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call() {
        dialog.dismiss();
        if (dialog.listener != null) {
            dialog.listener.onPinVerified();
        }
    }
}
