/*
 * Shows the device info page by inflating the about layout and wrapping it in a DeviceInfoView.
 * The view's initial focus target takes focus, and then a new DeviceInfoPresenter is attached with
 * that view and the host activity so it can fill the screen.
 */
package app.ui.legal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amarillo.tv.platform.R;

import app.content.util.info.DeviceInfoPresenter;
import app.tv.ui.fragment.BaseTvFragment;
import app.ui.overlay.DeviceInfoView;

public class DeviceInfoFragment extends BaseTvFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // Presenter fills the device info view
        DeviceInfoPresenter presenter = new DeviceInfoPresenter();
        DeviceInfoView deviceInfoView = new DeviceInfoView(view);
        deviceInfoView.initialFocusView.requestFocus();
        presenter.attach(deviceInfoView, getActivity());

        return view;
    }

    @Override public String getTitle() { return "Device Info"; }
}
