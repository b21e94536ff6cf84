/*
 * Shows the terms of service body, taken from the client dictionary, in a fixed layout.
 */
package com.symerex.client.connect.mobile.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

import app.ui.screen.BaseFragment;

public class TermsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The text is set in onViewCreated, after inflation, so the lookup by id finds the
        // inflated TextView. The body is fetched under the terms_of_service_text key each time the
        // view is created.
        final TextView termsOfServiceBody = view.findViewById(R.id.terms_of_service_body);
        termsOfServiceBody.setText(AppManager.appComponent.clientDictionary().getText("terms_of_service_text"));
    }

    @Override
    public void onEventReceived(String action) {
        // no implementation needed
    }

    @Override
    public String getScreenName() {
        return "Terms of Service";
    }
}
