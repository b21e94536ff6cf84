/*
 * The device kinds, each with the name that goes to the backend and to analytics.
 */
package com.symerex.client.connect.core.util;

/**
 * Kinds of device the app runs on; {@link #value} is the name the backend and analytics use.
 */
public enum DeviceType {
    MOBILE("phone"), TABLET("tablet"), ANDROID_TV("androidtv"), FIRE_TV("firetv");

    public final String value;

    DeviceType(String value) {
        this.value = value;
    }

    public boolean isTv() {
        // True only for ANDROID_TV and FIRE_TV.
        return this == ANDROID_TV || this == FIRE_TV;
    }
}
