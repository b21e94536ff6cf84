/*
 * Robolectric tests of app startup. Each test first sets up StandInApp.server or the device
 * (sign-in, an upgrade answer, a silent server, no network) and then launches the shell through
 * AppDriver. After awaitStartup, the tests check AppDriver.startupState, the server's request log,
 * the shell's screen texts and dialogs, and the activity the shell asked to start. Setup has to
 * come before launch, because the startup sequence reads that state while it runs.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.AppStartupSequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app's start and its startup sequence against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startupCompletesAndHandsASignedOutUserToSignIn() {
        Activity shell = AppDriver.launch(null);
        // Waits up to 20000 ms for the startup sequence to finish.
        AppDriver.awaitStartup(20000);

        assertEquals(AppStartupSequence.SequenceState.INITIALIZED, AppDriver.startupState());
        List<String> requests = StandInApp.server.requests();
        // The log records each request as its method followed by its path.
        assertTrue(requests.toString(), requests.contains("GET /config/client"));
        assertTrue(requests.toString(), requests.contains("GET /dictionary"));
        assertTrue(AppDriver.screenTexts(shell).contains("Not signed in"));
        // Robolectric records the handoff instead of starting it; the signed-out path goes to the
        // login screen.
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(MainShellActivity.LOGIN_ACTIVITY, next.getComponent().getClassName());
        // The config fetched at startup is in force, and the dictionary's strings with it.
        assertEquals(25, AppManager.configManager.getInt("max_search_items"));
        assertEquals("Genre", AppManager.getAppComponent().clientDictionary().lookup("filter_cat_tv_genre"));
    }

    @Test
    public void signedInStartupLoadsTheProfilesFromTheBackend() {
        // Signs in and waits for it to finish before launch, so startup takes the signed-in path
        // and loads the profiles.
        AppManager.getAppComponent().loginController().login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(20000);

        assertEquals(AppStartupSequence.SequenceState.INITIALIZED, AppDriver.startupState());
        // List equality also compares order, so the profiles must load in the server's order.
        assertEquals(StandInApp.server.profileNames(), profileNames());
        assertTrue(AppDriver.screenTexts(shell).toString(),
                AppDriver.screenTexts(shell).contains("Profiles: " + String.join(", ", StandInApp.server.profileNames())));
        assertEquals(MainShellActivity.MAIN_ACTIVITY, shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<String> profileNames() {
        List<String> names = new java.util.ArrayList<>();
        // Collects the nicknames in the order the profile manager loaded them.
        AppManager.getAppComponent().profileManager().getLoadedProfiles().forEach(p -> names.add(p.user_nick_name));
        return names;
    }

    @Test
    public void deniedAppVersionShowsANonCancelableDialogAndStopsTheStartup() {
        StandInApp.server.setUpgrade("deny", "This version is no longer supported here.", null);
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(20000);

        Dialog dialog = AppDriver.shownDialog();
        assertNotNull(dialog);
        assertTrue(AppDriver.screenTexts(shell).contains("This version is no longer supported here."));
        // A back press leaves the dialog showing, which is what makes it non-cancelable.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The startup sequence never reaches INITIALIZED behind this dialog.
        assertFalse(AppDriver.startupState() == AppStartupSequence.SequenceState.INITIALIZED);
    }

    @Test
    public void failedStartupCallShowsTheCriticalErrorWithItsDiagnosticCode() {
        // With the server not answering, the first startup call fails, and the error shows its
        // diagnostic code.
        StandInApp.server.setAnswering(false);
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(20000);

        assertEquals(AppStartupSequence.SequenceState.ERROR, AppDriver.startupState());
        assertNotNull(AppDriver.shownDialog());
        assertTrue(AppDriver.screenTexts(shell).toString(), AppDriver.screenTexts(shell).contains("NET-503"));
    }

    @Test
    public void forcedUpgradeOpensTheUpgradeScreenAndStartupGoesOnWhenItIsCancelled() {
        StandInApp.server.setUpgrade("forced_upgrade", "Please update.", "https://example.test/update");
        Activity shell = AppDriver.launch(null);
        // Only 5000 ms: startup stays INITIALIZING while the upgrade screen is open, as checked
        // below.
        AppDriver.awaitStartup(5000);

        Intent upgrade = shadowOf(shell).getNextStartedActivity();
        assertNotNull(upgrade);
        assertEquals("amarillotv://app/upgrade?isDeepLink=false", upgrade.getDataString());
        assertEquals("forced_upgrade", app.tv.client.shared.core.managers.ForceUpgradeManager.getInstance().getUpgradeCheck().action);
        assertEquals(AppStartupSequence.SequenceState.INITIALIZING, AppDriver.startupState());

        // The cancel broadcast goes through the local broadcast manager, and startup then
        // continues to INITIALIZED.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(shell)
                .sendBroadcast(new Intent("com.symerex.mobiconnect.FORCE_UPGRADE_CANCELLED"));
        AppDriver.awaitStartup(20000);
        assertEquals(AppStartupSequence.SequenceState.INITIALIZED, AppDriver.startupState());
    }

    @Test
    public void withoutNetworkTheNoNetworkDialogOffersToStartAgain() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, startup fails before any request is sent, so the log stays
        // empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(20000);

        assertEquals(AppStartupSequence.SequenceState.ERROR, AppDriver.startupState());
        List<String> texts = AppDriver.screenTexts(shell);
        assertTrue(texts.toString(), texts.contains("NET-1"));
        assertTrue(StandInApp.server.requests().isEmpty());
    }

    @Test
    public void theRestartBroadcastRelaunchesTheAppOnlyFromASenderWithTheLaunchPermission() {
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(20000);
        android.app.Application app = shell.getApplication();
        // The restart action string is read from the app's resources.
        Intent restart = new Intent(shell.getString(com.amarillo.tv.platform.R.string.lmao_launch_target_app));
        // Clears earlier starts, such as the shell's own handoff, so only a relaunch from this
        // broadcast is counted.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(restart);
        AppDriver.runUntil(() -> false, 300);
        // Without the launch permission, the broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // After the permission is granted, the same broadcast relaunches the shell.
        shadowOf(app).grantPermissions(shell.getString(com.amarillo.tv.platform.R.string.lmao_launch_permission));
        app.sendBroadcast(restart);
        AppDriver.runUntil(() -> false, 300);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertNotNull(relaunch);
        assertEquals(MainShellActivity.class.getName(), relaunch.getComponent().getClassName());
    }
}
