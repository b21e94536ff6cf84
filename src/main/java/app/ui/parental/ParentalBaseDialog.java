/*
 * Every PIN the field reports runs checkPin, which shows the spinner, has the subclass start its
 * check through verifyPin, then subscribes to pinResult. A wrong PIN or a failed check both hide
 * the spinner, show the error text and clear the field for another try. closePinInput drops the
 * latest subscription so a late result does not touch the closed dialog's views.
 */
package app.ui.parental;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.parental.CustomPinEditTextView;

import app.util.ChannelBlackoutUtils;
import rx.Single;
import rx.Subscription;

/**
 * Base of the phone's parental PIN dialogs: the PIN field (its four digits start the check), the
 * spinner while the check runs, and the refusal of a wrong PIN (message shown, field cleared).
 */
public abstract class ParentalBaseDialog extends Dialog {
    public View rootView;
    public ProgressBar spinner;
    public TextView errorText;
    public CustomPinEditTextView pinInput;
    /** The running check of the entered PIN: true when it is right. */
    public Single<Boolean> pinResult;
    public Subscription pinSubscription;

    public ParentalBaseDialog(Activity owner) {
        super(owner);
    }

    /** Starts the check of the PIN: sets {@link #pinResult}. */
    public abstract void verifyPin(String pin);

    public abstract void bindCloseButton();

    public abstract String getScreenName();

    /** Binds the views of the dialog's layout (set before). */
    public void setupContent() {
        rootView = findViewById(R.id.parental_pin_root);
        spinner = findViewById(R.id.parental_pin_spinner);
        errorText = findViewById(R.id.parental_pin_error);
        pinInput = findViewById(R.id.parental_pin_input);
        pinInput.setOnPinEnteredListener(this::checkPin);
        // Makes the PIN field the view FocusUtils focuses when asked.
        FocusUtils.initialFocusView = pinInput;
        bindCloseButton();
    }

    public void checkPin(String pin) {
        spinner.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        // verifyPin must set pinResult before it returns, because the next line subscribes to it.
        verifyPin(pin);
        pinSubscription = pinResult.subscribe(accepted -> {
            spinner.setVisibility(View.GONE);
            // A right PIN only hides the spinner here; what follows is left to what the subclass
            // put in pinResult.
            if (!accepted) {
                errorText.setVisibility(View.VISIBLE);
                pinInput.setText("");
            }
        }, error -> {
            spinner.setVisibility(View.GONE);
            // A failed check is shown to the user exactly as a wrong PIN would be.
            errorText.setVisibility(View.VISIBLE);
            pinInput.setText("");
        });
    }

    /** Ends the PIN entry: the keyboard closes and a running check is dropped. */
    public void closePinInput() {
        ChannelBlackoutUtils.hideKeyboard(pinInput);
        if (pinSubscription != null) {
            pinSubscription.unsubscribe();
        }
    }
}
