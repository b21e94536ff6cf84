/*
 * Subclasses must call initParentalControlsUseCase before a PIN arrives, since the listeners reach
 * the use case through its field. A saved PIN and a verified one both end in navigateBack, which
 * needs the host interface to be a FragmentNavigator, or the cast fails.
 */
package app.ui.pin;

import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

import app.playback.resume.FragmentNavigator;
import app.tv.ui.fragment.BaseTvFragment;

/**
 * Base of the TV screens that take a PIN on the on-screen keypad (change, confirm, challenge):
 * the PIN field and the parental controls that save or check it.
 */
public class PinEntryFragment extends BaseTvFragment {
    public TVCustomPinEditTextView pinEntryView;
    public ParentalControlsUseCase parentalControlsUseCase;

    public void initParentalControlsUseCase() {
        parentalControlsUseCase = new ParentalControlsUseCase(this);
    }

    /** Leaves the PIN screen. */
    public void navigateBack() {
        ((FragmentNavigator) uiFragmentInterface).goBack();
    }

    /** The PIN was saved: the screen closes. */
    public void showPinUpdatedDialog() {
        navigateBack();
    }
}
