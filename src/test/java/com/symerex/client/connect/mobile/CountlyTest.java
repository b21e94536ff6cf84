/*
 * Shows that a Countly session begins when the launcher activity is shown and ends when it is
 * paused and stopped, by reading the Countly requests that StandInApp.server recorded.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Countly runs against the server URL of the settings, with a session per shown activity. */
@RunWith(RobolectricTestRunner.class)
public class CountlyTest {

    private static boolean received(String part) {
        List<String> requests = StandInApp.server.countlyRequests();
        // Matches a substring of each request, so a parameter is found wherever it sits in the
        // query.
        return requests.stream().anyMatch(r -> r.contains(part));
    }

    @Test
    public void anActivityShownAndLeftStartsAndEndsACountlySession() {
        ActivityController<MainShellActivity> controller =
                Robolectric.buildActivity(MainShellActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        AppDriver.awaitStartup(20000);
        assertTrue(StandInApp.server.countlyRequests().toString(),
                AppDriver.runUntil(() -> received("begin_session=1"), 10000));
        // The app key is checked only after begin_session has arrived, so at least one request
        // exists to carry it.
        assertTrue(received("app_key=local-app-key"));

        // Pausing and stopping, without destroying, is enough for the session to end.
        controller.pause().stop();
        assertTrue(StandInApp.server.countlyRequests().toString(),
                AppDriver.runUntil(() -> received("end_session=1"), 10000));
    }
}
