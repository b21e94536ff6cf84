/*
 * Looks up each device info field once, in the constructor, from the given root view; the
 * presenter then only writes text into the fields.
 */
package app.ui.overlay;

import android.view.View;
import android.widget.TextView;

import com.amarillo.tv.platform.R;

/**
 * The value fields of the device info layout ({@code fragment_about}), for
 * {@link app.content.util.info.DeviceInfoPresenter} to fill.
 */
public class DeviceInfoView {
    /** The view that takes focus first (the TV screen asks for it). */
    public final View initialFocusView;
    /**
     * Each field is null when the root lacks its id, since findViewById returns null for a missing
     * id.
     */
    public final TextView appVersion;
    public final TextView deviceModel;
    public final TextView osVersion;
    public final TextView deviceType;
    public final TextView deviceId;

    public DeviceInfoView(View root) {
        // The focus target is the whole layout container, not one of the value fields.
        initialFocusView = root.findViewById(R.id.device_info_layout);
        appVersion = root.findViewById(R.id.device_info_app_version);
        deviceModel = root.findViewById(R.id.device_info_model);
        osVersion = root.findViewById(R.id.device_info_os);
        deviceType = root.findViewById(R.id.device_info_type);
        deviceId = root.findViewById(R.id.device_info_id);
    }
}
