/*
 * Shows the terms of service screen, with its body text taken from the client dictionary under a
 * fixed key. When the agreement has already been accepted, back navigation and key events are
 * turned off on the base fragment. When accessibility is on, focus moves to the title each time
 * the screen resumes. Left and right seek keys are swallowed.
 */
package app.terms;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.LocalizedTextView;

import app.util.dictionary.ClientDictionary;
import app.content.util.ContentUtils;
import app.content.util.agreement.AgreementState;
import app.tv.ui.fragment.BaseTvFragment;

public class TermsOfServiceFragment extends BaseTvFragment {

    public LocalizedTextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new AgreementState is read each time the view is created. The flags are only ever set
        // to false here, never back to true.
        final AgreementState agreementState = new AgreementState();
        if (agreementState.isAgreed()) {
            this.backNavigationEnabled = false;
            this.keyEventsEnabled = false;
        }

        final View v = inflater.inflate(R.layout.terms_of_service_fragment, container, false);
        titleText = (LocalizedTextView) v.findViewById(R.id.terms_of_service_title_txt);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        // titleText is assigned in onCreateView, so this depends on the view having been created
        // first.
        if (AppManager.instance.getAccessibilityHelper().isEnabled()) {
            titleText.requestFocus();
            ContentUtils.requestAccessibilityFocus(titleText);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final TextView textView = (TextView) view.findViewById(R.id.terms_of_service_body);
        textView.setText(ClientDictionary.getInstance().getText("terms_of_service_text"));
    }


    /**
     * Left and right are consumed without reaching the base class. Any other key is passed to the
     * base handler, and the method returns false no matter what the base returns.
     */
    @Override
    public boolean handleSeekKey(final KeyEvent event) {
        boolean consumeEvent = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            default:
                super.handleSeekKey(event);
                consumeEvent = false;
                break;
        }
        return consumeEvent;
    }


    @Override
    public String getTitle() {
        return "Terms of Service";
    }
}
