/*
 * Reads the device details from the app component and the version and build from
 * AppManager.appInfo, then writes them into the view's text fields in one pass.
 */
package app.content.util.info;

import android.app.Activity;

import com.symerex.client.connect.core.AppManager;

import app.client.tv.shared.core.util.DeviceInfo;
import app.ui.overlay.DeviceInfoView;

/**
 * Fills the device info screen: the app's version and build, the device's model, Android version,
 * type and id.
 */
public class DeviceInfoPresenter {

    /** Shows this app's and this device's details in the view. */
    public void attach(DeviceInfoView view, Activity activity) {
        DeviceInfo device = AppManager.getAppComponent().deviceInfo();
        String version = AppManager.appInfo.getAppVersion();
        String build = AppManager.appInfo.build();
        // Version "5.2" with build "1043" shows "5.2 (1043)"; a null or empty build, or one equal
        // to the version, shows just "5.2".
        view.appVersion.setText(build == null || build.isEmpty() || build.equals(version) ? version : version + " (" + build + ")");
        view.deviceModel.setText(device.getDeviceModel());
        view.osVersion.setText(device.deviceVersion());
        view.deviceType.setText(device.getDeviceTypeString());
        view.deviceId.setText(device.getDeviceId());
    }
}
