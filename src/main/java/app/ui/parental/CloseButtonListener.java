/*
 * Sends the close button through the dialog's onBackPressed, so closing by button and closing by
 * Back take the same path.
 */
package app.ui.parental;

import android.view.View;

/** The close button of the parental PIN dialog: cancels it as Back does. */
public class CloseButtonListener implements View.OnClickListener {
    public final ParentalPinDialog dialog;

    public CloseButtonListener(ParentalPinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.onBackPressed();
    }
}
