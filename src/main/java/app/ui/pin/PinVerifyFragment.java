/*
 * Reuses ChangePinFragment's whole flow and changes only the screen's title.
 */
package app.ui.pin;

/**
 * Parental controls of a profile that has a PIN: the PIN is asked first; the right one leads on to
 * setting a new PIN (see {@link ChangePinFragment}).
 */
public class PinVerifyFragment extends ChangePinFragment {
    @Override
    public String getTitle() {
        return "Verify PIN";
    }
}
