/*
 * Hands a fully entered challenge PIN to the fragment's use case, with the fragment's
 * enforcementHelper as the action to run when the PIN is right.
 */
package app.ui.pin;

import com.symerex.client.connect.core.parental.CustomPinEditTextView;

/** The PIN entered on the challenge before rated content: checked, the right one lets it play. */
public class PinChallengeListener implements CustomPinEditTextView.OnPinEnteredListener {
    public final PinChallengeFragment fragment;

    public PinChallengeListener(PinChallengeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPinEntered(String pin) {
        fragment.parentalControlsUseCase.verifyPin(pin, fragment.enforcementHelper);
    }
}
