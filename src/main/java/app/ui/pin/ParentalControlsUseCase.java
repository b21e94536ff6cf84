/*
 * Talks to the backend for a PIN screen: submitPin saves a PIN for the active profile, reloads the
 * profiles and reports success or failure to the fragment, while verifyPin checks an entered PIN
 * through PinVerifier. Results are handled on the main thread, where the fragment's views and
 * dialogs are touched.
 */
package app.ui.pin;

import com.amarillo.tv.platform.R;
import com.google.gson.JsonObject;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;

import app.ui.parental.PinVerifier;
import e.a.a.a.b.dialog.alert.AlertDialogFragment;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * The parental controls of a TV PIN screen: saving a new PIN of the active profile (then the
 * profiles are reloaded, the PIN now on) and checking an entered one (a wrong PIN is refused with
 * an alert and the field is cleared).
 */
public class ParentalControlsUseCase {
    public final PinEntryFragment fragment;

    public ParentalControlsUseCase(PinEntryFragment fragment) {
        this.fragment = fragment;
    }

    public void submitPin(String pin) {
        JsonObject body = new JsonObject();
        body.addProperty("pin", pin);
        ProfileManager profileManager = ProfileManager.getInstance();
        // The profile reload starts only after the save completes; a failure in either step skips
        // the rest and reaches the error callback with its message.
        AppManager.getAppComponent().restClient().getCoreServices()
                .setParentalPin(AppManager.getAppComponent().authController().getAuthToken(), profileManager.getActiveProfileId(), body)
                .toCompletable()
                .andThen(profileManager.loadProfilesCompletable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fragment::showPinUpdatedDialog, error -> fragment.showNetworkErrorDialog("PIN not saved: " + error.getMessage()));
    }

    /** Checks the PIN; the right one runs onVerified. */
    public void verifyPin(String pin, Action0 onVerified) {
        // No onVerified is given to PinVerifier; the right PIN is acted on in the success callback
        // below instead.
        PinVerifier.verify(pin, null)
                .subscribe(ok -> {
                    if (ok) {
                        onVerified.call();
                    } else {
                        // A wrong PIN clears the field so the next try starts empty, then raises
                        // the incorrect-PIN alert.
                        fragment.pinEntryView.setText("");
                        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder();
                        builder.titleResId = R.string.pin_incorrect_title;
                        builder.messageResId = R.string.pin_incorrect_message;
                        builder.show(fragment.getActivity());
                    }
                }, error -> fragment.showNetworkErrorDialog("PIN not checked: " + error.getMessage()));
    }
}
