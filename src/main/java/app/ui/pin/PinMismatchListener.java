/*
 * Restarts PIN creation whenever the mismatch alert is dismissed, by any means, by replacing the
 * current screen with a new CreatePinFragment through the host navigator.
 */
package app.ui.pin;

import android.content.DialogInterface;

import app.playback.resume.FragmentNavigator;

/** After the "PINs don't match" alert: the PIN is created again from the start. */
public class PinMismatchListener implements DialogInterface.OnDismissListener {
    public final ConfirmPinFragment fragment;

    public PinMismatchListener(ConfirmPinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ((FragmentNavigator) fragment.uiFragmentInterface).replaceUiFragment(new CreatePinFragment());
    }
}
