/*
 * Reads the active network from ConnectivityManager and reports whether it is connected and which
 * medium it uses. getNetworkInfo returns one Info naming the medium twice, as a NetworkType and as
 * the analytics Medium, so both namings come from a single lookup.
 */
package com.symerex.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity of the device.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    /** The medium of the active network. */
    public enum NetworkType {
        WIFI("WiFi"), CELLULAR("Cellular"), ETHERNET("Ethernet"), NONE("None");

        public final String typeName;

        NetworkType(String typeName) {
            this.typeName = typeName;
        }
    }

    /** The network medium as the analytics name it. */
    public enum Medium {
        WIFI("wifi"), CELLULAR("cellular"), WIRED("wired"), OFFLINE("offline");

        public final String value;

        Medium(String value) {
            this.value = value;
        }
    }

    /** The active network's medium under both names. */
    public static class Info {
        public final NetworkType networkType;
        public final Medium gaNetworkType;

        Info(NetworkType networkType, Medium gaNetworkType) {
            this.networkType = networkType;
            this.gaNetworkType = gaNetworkType;
        }
    }

    /**
     * A null context, a missing service or no active network all give null, which both public
     * methods treat as offline.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static Info getNetworkInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not yet connected also counts as offline, giving NONE and
        // OFFLINE.
        if (info == null || !info.isConnected()) {
            return new Info(NetworkType.NONE, Medium.OFFLINE);
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return new Info(NetworkType.WIFI, Medium.WIFI);
            case ConnectivityManager.TYPE_ETHERNET:
                return new Info(NetworkType.ETHERNET, Medium.WIRED);
            // Every type other than Wi-Fi and Ethernet lands here, including mobile, VPN or
            // Bluetooth, and is reported as cellular.
            default:
                return new Info(NetworkType.CELLULAR, Medium.CELLULAR);
        }
    }
}
