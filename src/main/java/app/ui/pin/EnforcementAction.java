/*
 * Tells the fragment's overlayController2 that the PIN was verified; that controller decides what
 * happens next.
 */
package app.ui.pin;

import rx.functions.Action0;

/** The right PIN on the challenge: its owner lets the rated content play. */
public class EnforcementAction implements Action0 {
    public final PinChallengeFragment fragment;

    public EnforcementAction(PinChallengeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        fragment.overlayController2.onPinVerified();
    }
}
