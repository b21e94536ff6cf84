/*
 * Parental PIN overlay that holds playback until a PIN is entered. onStart pauses the shared media
 * controller and disables it, and onDestroy plays and re-enables it. When contentRating is set,
 * the message names it, and entered PINs go to a PinChallengeListener. Back or Menu hides the
 * overlay through overlayController2 before the base key handling runs.
 */
package app.ui.pin;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.parental.CustomPinEditTextView;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

import app.util.dictionary.ClientDictionary;
import app.playback.resume.StringUtils;
import app.player.timeshift.MediaControlsHelper;
import app.playback.policy.MediaSessionHolder;
import app.ui.parental.ParentalOverlayController;

public class PinChallengeFragment extends PinEntryFragment {
    /**
     * Read in onViewCreated. When it is null, the layout's own message text stays.
     */
    public String contentRating;
    public ParentalOverlayController overlayController2;
    /**
     * Stays null until onStart takes it from MediaSessionHolder, which is why onDestroy checks it.
     */
    public MediaControllerCompat mediaController;

    /**
     * Built in onCreateView as an EnforcementAction holding this fragment.
     */
    public rx.functions.Action0 enforcementHelper;
    public CustomPinEditTextView.OnPinEnteredListener pinListener = new PinChallengeListener(this);
    public TextView titleText;
    public TextView messageText;


    @Override
    public boolean handleKeyUp(KeyEvent keyEvent) {
        if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // The key is still passed to the base handler, whose result decides whether it is
            // consumed.
            overlayController2.hide();
        }

        return super.handleKeyUp(keyEvent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        keyEventsEnabled = false;

        enforcementHelper = new EnforcementAction(this);

        return inflater.inflate(R.layout.pin_enforcement_overlay, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Re-enables in onDestroy what onStart disabled. If onStart never ran, mediaController is
        // null and there is nothing to re-enable.
        if (mediaController != null) {
            mediaController.getTransportControls().play();
            MediaControlsHelper.setMediaControllerEnabled(mediaController, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mediaController = MediaSessionHolder.getInstance().mediaController;
        // Pauses before disabling the controller. onDestroy does the reverse: it calls play, then
        // re-enables.
        mediaController.getTransportControls().pause();
        MediaControlsHelper.setMediaControllerEnabled(mediaController, false);
        AppManager.instance.getAccessibilityHelper().announce(StringUtils.join(titleText.getText(), ",", messageText.getText()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = (TextView) view.findViewById(R.id.pin_enforcement_overlay_title);
        messageText = (TextView) view.findViewById(R.id.pin_enforcement_overlay_msg);

        if (contentRating != null) {
            // The {CONTENT_RATING} placeholder is replaced by the rating, so a rating of TV-MA
            // puts "TV-MA" into the description.
            String parentalCheckMessage = ClientDictionary.getInstance().getFormattedString(
                    R.string.parental_check_description,
                    ImmutableMap.of("{CONTENT_RATING}", contentRating)
            );

            messageText.setText(parentalCheckMessage);
        }

        pinEntryView = (TVCustomPinEditTextView) view.findViewById(R.id.pin_enforcement_overlay_txt);
        pinEntryView.attachKeypad(view);
        pinEntryView.setOnPinEnteredListener(pinListener);

        initParentalControlsUseCase();
    }

    @Override
    public String getTitle() {
        return "PIN Challenge";
    }
}
