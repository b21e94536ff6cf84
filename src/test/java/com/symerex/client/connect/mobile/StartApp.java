/*
 * Runs the app for a person to look at rather than to check. start launches it, with the app.uri
 * deep link if one is set, and waits up to thirty seconds for startup. It then follows up to five
 * started intents, building each screen in turn, prints the last screen's texts and stops the
 * server. startPhone and startTv differ only in the device qualifier.
 */
package com.symerex.client.connect.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (scripts/start.sh): starts the app in Robolectric from its launcher with the
 * backend stand-in, as a phone (startPhone) or as a TV device (startTv), optionally with a deep link
 * (app.uri), follows the screens it opens and prints what the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startPhone() throws ClassNotFoundException {
        start();
    }

    @Test
    @Config(qualifiers = "television")
    public void startTv() throws ClassNotFoundException {
        start();
    }

    private void start() throws ClassNotFoundException {
        String uri = System.getProperty("app.uri", "");
        // An empty property means no deep link, so launch receives null.
        Activity activity = AppDriver.launch(uri.isEmpty() ? null : uri);
        System.out.println("== started " + activity.getClass().getSimpleName() + (uri.isEmpty() ? "" : " with " + uri)
                + " against the backend stand-in at " + StandInApp.server.baseUrl());
        AppDriver.awaitStartup(30000);
        System.out.println("== startup sequence: " + AppDriver.startupState() + ", device type "
                + com.symerex.client.connect.core.AppManager.getDeviceTypeAsString());
        // Five hops at most keep a loop of screens from running forever. The walk also ends when
        // nothing was started or the intent names no class.
        for (int hop = 0; hop < 5; hop++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            String name = next.getComponent().getClassName();
            Class<? extends Activity> screen = Class.forName(name).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            // The condition never holds, so runUntil just runs the app for one second while the
            // new screen loads.
            AppDriver.runUntil(() -> false, 1000);
        }
        System.out.println("== screen " + activity.getClass().getName() + " shows:");
        for (String text : AppDriver.screenTexts(activity)) {
            System.out.println("   " + text);
        }
        // Stopped here because no later app creation will stop it.
        StandInApp.server.stop();
    }
}
