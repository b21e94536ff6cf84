/*
 * Full-screen page for changing the parental PIN. onViewCreated binds the title and a TV PIN
 * field, attaches the on-screen keypad, and sends entered PINs to a ChangePinListener built with
 * this fragment. It then initialises the parental-controls use case from PinEntryFragment. onStart
 * announces the title, and back navigation replaces this page with CreatePinFragment.
 */
package app.ui.pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.parental.CustomPinEditTextView;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

import app.util.ChannelBlackoutUtils;
import app.playback.resume.FragmentNavigator;

public class ChangePinFragment extends PinEntryFragment {
    /**
     * Built when the fragment is constructed, so it exists before onViewCreated registers it on
     * the PIN field.
     */
    public CustomPinEditTextView.OnPinEnteredListener pinListener = new ChangePinListener(this);
    public TextView titleText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ignoreFirstStart = false;
        keyEventsEnabled = false;
        return inflater.inflate(R.layout.tv_full_view_update_pin_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // titleText is bound in onViewCreated, which runs before onStart, so it is set by the time
        // it is read here.
        AppManager.instance.getAccessibilityHelper().announce(titleText.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = (TextView) view.findViewById(R.id.change_pin_page_title);
        pinEntryView = (TVCustomPinEditTextView) view.findViewById(R.id.pin);
        pinEntryView.attachKeypad(view);

        pinEntryView.setOnPinEnteredListener(pinListener);

        initParentalControlsUseCase();

        //the devices keyboard should not be shown
        ChannelBlackoutUtils.hideKeyboard(pinEntryView);
    }

    @Override
    public void navigateBack() {
        ((FragmentNavigator) uiFragmentInterface).replaceUiFragment(new CreatePinFragment());
    }

    @Override
    public String getTitle() {
        return "Change PIN";
    }
}
