/*
 * Works out once, at construction, what kind of device this is, then answers identity questions
 * from that kind, the platform's Build fields and a per-installation id kept in the default shared
 * preferences. The kind drives the TV checks, the device key and the user agent, so these always
 * agree with each other for the life of the object.
 */
package app.client.tv.shared.core.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;

import com.symerex.client.connect.core.util.DeviceType;

import java.util.UUID;

/**
 * Facts about this device: its kind (phone, tablet, TV), ids, model and user agent.
 */
public class DeviceInfo {
    public final Context context;
    private final DeviceType deviceType;

    public DeviceInfo(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity past
        // its life.
        this.context = context.getApplicationContext();
        this.deviceType = detectDeviceType(this.context);
    }

    static DeviceType detectDeviceType(Context context) {
        // Any one of three signals makes the device a TV: the UI mode service's current mode, the
        // configuration's UI mode type bits, or the leanback system feature. The service may be
        // null, and then the other two still decide.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        boolean television = (uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        if (television) {
            // A TV whose manufacturer matches the literal (ignoring case) and whose model starts
            // with "AFT" takes the first kind; every other TV is ANDROID_TV.
            return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.startsWith("AFT")
                    ? DeviceType.FIRE_TV : DeviceType.ANDROID_TV;
        }
        // For a device that is not a TV, a smallest width of 600 dp or more means TABLET: 600
        // gives TABLET and 599 gives MOBILE.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? DeviceType.TABLET : DeviceType.MOBILE;
    }

    /** A stable id of this installation, kept in the preferences. */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The first call finds no id, so it makes a random UUID and stores it. apply writes in the
        // background, and later calls read the same value until the app's data is cleared.
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    /** The device kind as the backend names it. */
    public String getDeviceTypeString() {
        return deviceType.value;
    }

    public String getDeviceId() {
        return getDeviceId(context);
    }

    /** The key that identifies the device to the play service: its kind and id. */
    public String getDeviceKey() {
        // For example, the kind's value, a colon, then the installation's UUID.
        return deviceType.value + ":" + getDeviceId();
    }

    public boolean isFlagged() {
        return false;
    }

    public boolean isTv() {
        return deviceType.isTv();
    }

    public boolean supportsLeanback() {
        return isTv();
    }

    /** Whether the device is driven by a d-pad remote (a TV). */
    public boolean usesDpad() {
        return isTv();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String deviceName() {
        return Build.DEVICE;
    }

    public String deviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getUserAgent() {
        // Reads as "Android/" plus the release, then the manufacturer, model and kind's value in
        // parentheses.
        return "Android/" + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + "; " + deviceType.value + ")";
    }
}
