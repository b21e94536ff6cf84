/*
 * Checks the guide's location check on the phone with the server's feature flag on. With the
 * permission denied, an explainer dialog asks for it. With the permission granted but no known
 * location, a LOC-1 error offers Retry, which passes once a location is known. Results are read
 * from the location validity stored in the Logger's context.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.view.View;

import com.amarillo.tv.platform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.content.util.logging.Logger;

/** The guide's location check on the phone (explainer, LOC error with Retry). */
@RunWith(RobolectricTestRunner.class)
public class LocationCheckTest {

    /** Opens the Live tab's guide (the toolbar's toggle). */
    private static MainActivity openGuide() {
        // Follows the same path as LiveTabTest.openLiveTab without its checks: sign in, select tab
        // 1, then switch to the guide.
        MainActivity main = AppDriver.signInAndOpenMain();
        main.tabLayout.getTabAt(1).select();
        AppDriver.runUntil(() -> false, 300);
        toggle(main);
        return main;
    }

    private static void toggle(MainActivity main) {
        main.getWindow().getDecorView().findViewById(R.id.action_epg_view_toggle).performClick();
        // 500 ms lets the fragment swap and the location check that it starts get going.
        AppDriver.runUntil(() -> false, 500);
    }

    @Test
    public void withoutPermissionTheExplainerAsksForItAndWithoutALocationTheLocErrorRetries() {
        // Set before sign-in, so the configuration the app loads already includes the flag.
        StandInApp.server.setFeatureFlag("location_check_enabled", true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = openGuide();
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        String shown = AppDriver.screenTexts(main).toString();
        assertTrue(shown, shown.contains("Give permissions") && shown.contains("Location"));
        AppDriver.shownDialog().findViewById(R.id.dialog_permission_btn).performClick();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // "N" records that no valid location was found while the permission was missing.
        assertEquals("N", Logger.getInstance().logContext.locationInfo.ValidLocation);

        // Permission given but no location known: LOC-1 with Retry, which passes once one is known.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers report no last known location, so the check has nothing to use.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Two toggles go to the grid and back, which opens the guide again so the check runs with
        // the permission now granted.
        toggle(main);
        toggle(main);
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(main).toString().contains("LOC-1"), 5000));
        android.location.Location here = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        // A network location is now known, and Retry has to pick it up.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        View retry = AppDriver.find(AppDriver.shownDialog().getWindow().getDecorView(), "Retry");
        retry.performClick();
        assertTrue(AppDriver.runUntil(() -> "Y".equals(Logger.getInstance().logContext.locationInfo.ValidLocation), 5000));
        // A passing retry leaves no dialog open.
        assertNull(AppDriver.shownDialog());
    }
}
