/*
 * Checks the second PIN entry on ConfirmPinFragment by comparing the typed PIN with the "pinAdded"
 * argument. On a match, it submits the PIN through the fragment's parental-controls use case.
 * Otherwise it shows a modal mismatch alert whose dismissal goes to PinMismatchListener.
 */
package app.ui.pin;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.parental.CustomPinEditTextView;

import app.util.ChannelBlackoutUtils;
import e.a.a.a.b.dialog.alert.DialogBuilder;
import e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder;

public final class PinConfirmListener implements CustomPinEditTextView.OnPinEnteredListener {

    public final ConfirmPinFragment fragment;

    @Override
    public final void onPinEntered(String pin) {
        ChannelBlackoutUtils.hideKeyboard(fragment.pinEntryView);
        ChannelBlackoutUtils.hideKeyboard(fragment.pinEntryView);
        // An exact string match is required: "1234" then "1234" submits, while "1234" then "1243"
        // shows the alert.
        if (fragment.getArguments().getCharSequence("pinAdded").toString().equals(pin.toString())) {
            fragment.parentalControlsUseCase.submitPin(pin);
        } else {
            PinMismatchListener mismatchListener = new PinMismatchListener(fragment);
            DialogBuilder dialog = new AlertDialogBuilder();
            dialog.titleResId = R.string.pin_mismatch_title;
            dialog.messageResId = R.string.pin_mismatch_alert_message;
            dialog.isModal = true;
            dialog.dismissListener = mismatchListener;
            dialog.show(fragment.getActivity());
        }
    }

    public PinConfirmListener(ConfirmPinFragment fragment) {
        this.fragment = fragment;
    }
}
