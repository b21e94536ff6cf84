/*
 * First step of parental PIN setup, where the user types a new PIN on a TV keypad. When the field
 * reports a PIN, the page hides the keyboard and replaces itself with ConfirmPinFragment, passing
 * the PIN under "pinAdded". On Android TV only, onStart announces the title and message as one
 * comma-joined string.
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
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

import app.util.ChannelBlackoutUtils;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.tv.ui.fragment.BaseTvFragment;

public class CreatePinFragment extends BaseTvFragment {

    /**
     * Registered only in onCreateView, after pinInput is bound, so the hideKeyboard call always
     * has its field.
     */
    public CustomPinEditTextView.OnPinEnteredListener pinListener = new CustomPinEditTextView.OnPinEnteredListener() {
        @Override
        public void onPinEntered(String pin) {
            ChannelBlackoutUtils.hideKeyboard(pinInput);

            ConfirmPinFragment confirmFragment = new ConfirmPinFragment();
            Bundle args = new Bundle();
            // PinConfirmListener reads this same "pinAdded" key back to compare it with the second
            // entry.
            args.putCharSequence("pinAdded", pin);
            confirmFragment.setArguments(args);
            ((FragmentNavigator) uiFragmentInterface).replaceUiFragment(confirmFragment);
        }
    };

    public TextView titleText;
    public TextView messageText;
    public TVCustomPinEditTextView pinInput;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        keyEventsEnabled = false;

        View view =  inflater.inflate(R.layout.create_pin_layout, container, false);

        titleText = (TextView) view.findViewById(R.id.title);
        messageText = (TextView) view.findViewById(R.id.message);

        pinInput = (TVCustomPinEditTextView) view.findViewById(R.id.pin);
        pinInput.attachKeypad(view);
        pinInput.setOnPinEnteredListener(pinListener);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Other device types get no announcement from this page.
        if (AppManager.getDeviceType() == DeviceType.ANDROID_TV) {
            AppManager.instance.getAccessibilityHelper().announce(StringUtils.join(titleText.getText(), ",", messageText.getText()));
        }
    }

    @Override
    public String getTitle() {
        return "Create PIN";
    }
}
