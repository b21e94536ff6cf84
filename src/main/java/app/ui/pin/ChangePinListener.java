/*
 * Handles a fully entered current PIN: hides the keypad, then has the fragment's use case check
 * it, calling the fragment's navigateBack only when the PIN is right.
 */
package app.ui.pin;

import com.symerex.client.connect.core.parental.CustomPinEditTextView;

import app.util.ChannelBlackoutUtils;

/** The current PIN on the change-PIN screen: once it is checked, the new PIN can be created. */
public class ChangePinListener implements CustomPinEditTextView.OnPinEnteredListener {
    public final ChangePinFragment fragment;

    public ChangePinListener(ChangePinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPinEntered(String pin) {
        ChannelBlackoutUtils.hideKeyboard(fragment.pinEntryView);
        fragment.parentalControlsUseCase.verifyPin(pin, fragment::navigateBack);
    }
}
