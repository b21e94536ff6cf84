/*
 * Second step of PIN creation, where the user types the PIN again. A PinConfirmListener compares
 * that entry with the "pinAdded" argument set by CreatePinFragment. The title, PIN field and
 * keypad are bound in onCreateView, and the parental-controls use case is initialised in
 * onViewCreated. Back restarts at CreatePinFragment, and showPinUpdatedDialog shows a modal alert
 * whose action goes to PinUpdatedActionHandler.
 */
package app.ui.pin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.parental.CustomPinEditTextView;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

import e.a.a.a.b.dialog.alert.DialogBuilder;
import e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder;
import app.playback.resume.FragmentNavigator;

public class ConfirmPinFragment extends PinEntryFragment {
    public CustomPinEditTextView.OnPinEnteredListener pinListener = new PinConfirmListener(this);
    public TextView titleText;


    @Override
    public boolean handleKeyUp(KeyEvent keyEvent) {
        // Back restarts creation at the first step rather than popping this page. Every other key
        // returns false, so this fragment consumes no other key.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((FragmentNavigator) uiFragmentInterface).replaceUiFragment(new CreatePinFragment());
            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        keyEventsEnabled = false;

        View view = inflater.inflate(R.layout.pin_confirmation_layout, container, false);
        titleText = (TextView) view.findViewById(R.id.pin_confirmation_page_title);

        pinEntryView = (TVCustomPinEditTextView) view.findViewById(R.id.pin);
        pinEntryView.attachKeypad(view);

        // Registered while the view is built, so a PIN typed as soon as the page appears is
        // already checked.
        pinEntryView.setOnPinEnteredListener(pinListener);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // titleText is bound in onCreateView, which runs before onStart, so it is set here.
        AppManager.instance.getAccessibilityHelper().announce(titleText.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initParentalControlsUseCase();
    }

    @Override
    public void showPinUpdatedDialog() {
        PinUpdatedActionHandler actionHandler = new PinUpdatedActionHandler(this);
        DialogBuilder resources = new AlertDialogBuilder();
        resources.titleResId = R.string.pin_updated_title;
        resources.messageResId = R.string.pin_updated_alert_message;
        resources.isModal = true;
        resources.actionHandler = actionHandler;
        // The alert's OK (its close button) is to reach the handler.
        resources.dismissOnCloseButton = false;
        resources.show(getActivity());
    }

    @Override
    public String getTitle() {
        return "Confirm PIN";
    }
}
