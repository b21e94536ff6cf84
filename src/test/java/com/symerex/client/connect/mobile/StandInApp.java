/*
 * Subclass of MobileAppManager that prepares every app creation for tests. It restarts
 * BackendServer from the data folder and points the app's REST, Countly and remote-log URL
 * preferences at it. It also turns Stetho off, fakes a granted and known device location, and
 * clears singletons that outlive one test's app in the JVM. Only then does it run the real
 * onCreate. Tests reach the server through the static field to set answers before launch and to
 * read recorded requests after.
 */
package com.symerex.client.connect.mobile;

import android.preference.PreferenceManager;

import app.content.util.PreferenceStore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

import stubs.server.BackendServer;

/**
 * The app as the tests and the start command run it: before the app starts, the backend stand-in
 * is started on a loopback port and the app's base URL setting is pointed at it.
 */
public class StandInApp extends MobileAppManager {
    /**
     * Replaced on every app creation, so after a launch it always refers to the current app's
     * server.
     */
    public static BackendServer server;

    @Override
    public void onCreate() {
        // The previous app's server is stopped first, so its port and recorded requests don't
        // carry into the next test.
        if (server != null) {
            server.stop();
        }
        try {
            // The data folder comes from the stubs.data system property, or stubs/data relative to
            // the working directory. A start failure fails app creation.
            server = BackendServer.start(Paths.get(System.getProperty("stubs.data", "stubs/data")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Android always has a default handler for uncaught exceptions (it reports and ends the
        // process); the app's crash reporter hands on to it.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // Installed only when no handler exists, so uncaught errors get printed rather than
            // lost.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        }
        // Robolectric's app has no native library folder, which Fresco's loader reads at start.
        if (getApplicationInfo().nativeLibraryDir == null) {
            getApplicationInfo().nativeLibraryDir = getCacheDir().getAbsolutePath();
        }
        // commit() writes synchronously, so the URLs are in place before super.onCreate reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("rest_base_url", server.baseUrl())
                // The stand-in also keeps what the Countly SDK and the remote log shipping send.
                .putString("countly_server_url", server.baseUrl() + "countly")
                .putString("remote_log_bulk_url", server.baseUrl()).commit();
        // Stetho's inspector socket cannot open here: the developer override turns it off.
        new PreferenceStore(this).set(getString(com.amarillo.tv.platform.R.string.pref_config_disable_stetho), true);
        // SDK singletons outlive a test's app in this JVM; a new app starts them afresh, as a new process would.
        ly.count.android.sdk.Countly.sharedInstance().halt();
        com.symerex.client.connect.core.log.RemoteLogger.instance = null;
        // The device's location is on, the app may read it and a location is known (the guide's location check).
        org.robolectric.Shadows.shadowOf(this).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        org.robolectric.shadows.ShadowLocationManager locations = org.robolectric.Shadows.shadowOf((android.location.LocationManager) getSystemService(LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        for (String provider : new String[] {android.location.LocationManager.NETWORK_PROVIDER, android.location.LocationManager.GPS_PROVIDER}) {
            locations.setProviderEnabled(provider, true);
            locations.setLastKnownLocation(provider, here);
        }
        // These statics and the extension registry would otherwise keep the previous app's
        // objects; super.onCreate, run last, builds them again.
        app.nielsen.NielsenManager.instance = null;
        app.nielsen.NielsenManager.nielsenSdk = null;
        com.symerex.client.connect.core.extensions.AppExtensionRegistry.extensions.clear();
        super.onCreate();
    }
}
