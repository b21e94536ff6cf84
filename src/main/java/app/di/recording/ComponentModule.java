/*
 * Hands out a DeviceInfo built on the given context; each call makes a new one, and nothing is
 * kept.
 */
package app.di.recording;

import android.content.Context;

import app.client.tv.shared.core.util.DeviceInfo;

/**
 * Builds the objects of the app component that depend on the device.
 */
public class ComponentModule {
    public DeviceInfo deviceInfo(Context context) {
        return new DeviceInfo(context);
    }
}
