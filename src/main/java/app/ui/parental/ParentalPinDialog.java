/*
 * Shows a dialog that asks for the parental PIN before content with the given rating can play.
 * onCreate sets the layout, runs setupContent, and only then creates the PinCheckAction. verifyPin
 * hands that action to PinVerifier and stores the result in pinResult. On phones, setupContent
 * saves the owner activity's requested orientation and forces portrait. A back press closes the
 * PIN input, restores that orientation, tells the listener the check was cancelled, and then lets
 * the base dialog handle the press.
 */
package app.ui.parental;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ImmutableMap;

import app.content.util.parental.ParentalPinListener;
import app.util.dictionary.ClientDictionary;
import app.playback.resume.StringUtils;

/**
 * Dialog that asks for the parental PIN.
 */
public class ParentalPinDialog extends ParentalBaseDialog {

    /**
     * This stays null until onCreate runs, so verifyPin called before then passes null to
     * PinVerifier.
     */
    public rx.functions.Action0 pinCheckCallback;
    public ParentalPinListener listener;
    public String contentRating;
    /**
     * Holds a meaningful value only on phones, where setupContent stores it and onBackPressed
     * restores it.
     */
    public int savedOrientation;
    public ParentalPinDialog(Activity owner, ParentalPinListener listener, String rating) {
        super(owner);
        // Setting the owner here is what lets getOwnerActivity return it for the orientation
        // handling in setupContent and onBackPressed.
        setOwnerActivity(owner);
        this.listener = listener;
        this.contentRating = rating;
    }

    @Override
    public void verifyPin(String pin) {
        pinResult = PinVerifier.verify(pin, pinCheckCallback);
    }

    @Override
    public void setupContent() {
        // rootView and spinner, used below, are fields of the base dialog.
        super.setupContent();

        if (AppManager.isPhone() && getOwnerActivity() != null) {
            savedOrientation = getOwnerActivity().getRequestedOrientation();
            getOwnerActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

        ClientDictionary clientDictionary = AppManager.appComponent.getClientDictionary();

        String dialogTitle = clientDictionary.getString(R.string.parental_check_title);
        String dialogTitlePhrase =  clientDictionary.getString(R.string.accessibility_heading);

        // The title and the heading phrase are joined with a space into one content description
        // for accessibility services.
        String contentDescription =  dialogTitle + " " + dialogTitlePhrase;
        rootView.setContentDescription(contentDescription);

        spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.indeterminate_spinner_tint), PorterDuff.Mode.MULTIPLY);

        TextView rating = findViewById(R.id.parental_rating_pin_overlay_text);
        // With no rating, the text view is hidden rather than showing the description template
        // with an empty value.
        if (StringUtils.isNotEmpty(contentRating)) {
            // The {CONTENT_RATING} placeholder in the localized description is replaced with the
            // rating string.
            String description = clientDictionary.getFormattedString(R.string.parental_check_description, ImmutableMap.of("{CONTENT_RATING}", contentRating));
            rating.setText(description);
        } else {
            rating.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindCloseButton() {
        findViewById(R.id.close_parental_control).setOnClickListener(new CloseButtonListener(this));
    }

    @Override
    public void onBackPressed() {
        // The order matters: the PIN input is closed, the orientation is restored and the listener
        // is notified before the base class handles the back press.
        closePinInput();

        if (AppManager.isPhone() && getOwnerActivity() != null) {
            getOwnerActivity().setRequestedOrientation(savedOrientation);
        }

        if (listener != null) {
            listener.onCancelled();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parental_pin);
        setupContent();

        // The callback is created after setupContent, so it exists once onCreate has finished.
        pinCheckCallback = new PinCheckAction(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Initial focus is requested each time the window regains focus, not only the first
            // time.
            FocusUtils.requestInitialFocus();
        }
    }

    @Override
    public String getScreenName() {
        return "PIN Challenge";
    }
}
