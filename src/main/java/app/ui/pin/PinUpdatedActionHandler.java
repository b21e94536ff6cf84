/*
 * Any button of the PIN-updated alert calls navigateBack; the button index is ignored, so every
 * choice leaves the PIN screen.
 */
package app.ui.pin;

import e.a.a.a.b.dialog.alert.Alert;

/** OK on "PIN updated": the PIN screen closes. */
public class PinUpdatedActionHandler implements Alert.ButtonListener {
    public final PinEntryFragment fragment;

    public PinUpdatedActionHandler(PinEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        fragment.navigateBack();
    }
}
