/*
 * Inflates the About layout and wraps it in a DeviceInfoView. A DeviceInfoPresenter is attached to
 * that view together with the current activity, so the presenter can fill in the device details.
 */
package com.symerex.client.connect.mobile.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amarillo.tv.platform.R;

import app.content.util.info.DeviceInfoPresenter;
import app.ui.screen.BaseFragment;
import app.ui.overlay.DeviceInfoView;

/**
 * Displays the About screen with the device information.
 */
public class AboutFragment extends BaseFragment {

    /*************************Override and interface Methods****************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view =  inflater.inflate(R.layout.fragment_about, container, false);

        final DeviceInfoPresenter presenter = new DeviceInfoPresenter();
        final DeviceInfoView infoView = new DeviceInfoView(view);
        // A new presenter and view pair is built and attached each time onCreateView runs.
        presenter.attach(infoView, getActivity());

        return view;
    }

    @Override
    public void onEventReceived(String action) {
        // no implementation needed
    }

    @Override
    public String getScreenName() {
        return "Device Info";
    }
}
