/*
 * Static helpers: the device id comes from DeviceInfo, and isNotEmpty treats null and the empty
 * string alike as empty.
 */
package tv.client.app.core.util;

import android.content.Context;

import app.client.tv.shared.core.util.DeviceInfo;

/**
 * Small app-wide helpers.
 */
public final class AppUtil {
    private AppUtil() {
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
