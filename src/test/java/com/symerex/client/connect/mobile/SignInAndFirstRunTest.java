/*
 * Drives the first-run screens end to end in Robolectric. Each test launches the app through
 * AppDriver, waits for its startup sequence, then follows the intents each screen starts, building
 * the next activity from its intent with open. What the tests put on StandInApp.server before
 * launch (profile fields, feature flags, upgrade answers) decides which screen appears. The
 * assertions read the screens' texts and the state left behind on the server, in
 * SharedPrefsManager or in the app's singletons. The next started intent exists only once startup
 * has run far enough, so every test waits on startup before reading it.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.AppStartupSequence;
import com.symerex.client.connect.core.vid.VidManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.client.app.core.connect.common.SharedPrefsManager;

/** Sign-in, EULA, upgrade and provider selection, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndFirstRunTest {

    /** Opens the screen the intent names, by component or through the manifest's deep-link filters. */
    private static Activity open(Intent intent) {
        // A null intent means the previous screen started nothing, so the test fails here with
        // that message instead of a NullPointerException further down.
        assertNotNull("no screen was opened", intent);
        // An explicit intent names its class directly. A deep link carries only a data URI and no
        // component, so it is resolved against the manifest's intent filters, the way Android
        // picks the activity.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity handles " + intent.getData(), info);
            name = info.activityInfo.name;
        }
        try {
            // setup() runs create, start, resume and makes the window visible, so the returned
            // screen can be clicked at once. An unknown class name becomes an AssertionError, so
            // the test fails rather than erroring.
            return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the text straight on the field, so no key events or input method run. A view with that
     * id that is not an EditText throws ClassCastException, and a missing one throws
     * NullPointerException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signInShowsTheErrorsAndGoesOnWithTheRightAccount() {
        // Twenty seconds covers the startup calls. A signed-out shell then starts sign-in, and
        // runUntil gives the login layout up to two seconds to inflate its button.
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(20000);
        Activity login = open(shadowOf(shell).getNextStartedActivity());
        AppDriver.runUntil(() -> login.findViewById(R.id.login_button) != null, 2000);

        // Pressing sign-in with both fields empty must give the validation message straight away,
        // with no server answer needed.
        login.findViewById(R.id.login_button).performClick();
        assertTrue(AppDriver.screenTexts(login).contains("Enter your email and password."));

        type(login, R.id.login_username, "viewer@example.test");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        // The wrong password is checked by the server, so the error arrives asynchronously.
        // runUntil polls for it for up to ten seconds, and the login screen must stay open.
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(login).contains("The email or password is not correct."), 10000));
        assertFalse(login.isFinishing());

        type(login, R.id.login_password, "Stand-in-2024");
        login.findViewById(R.id.login_button).performClick();
        // Success finishes the login screen, leaves the auth controller authenticated and restarts
        // the shell. The restarted shell is built from that intent and, now signed in, starts the
        // main activity instead of sign-in.
        assertTrue(AppDriver.runUntil(login::isFinishing, 10000));
        assertTrue(AppManager.getAppComponent().loginController().getAuthController().isAuthenticated());
        Intent restart = shadowOf(login).getNextStartedActivity();
        assertEquals(MainShellActivity.class.getName(), restart.getComponent().getClassName());
        Activity again = Robolectric.buildActivity(MainShellActivity.class, restart).setup().get();
        assertTrue(AppDriver.runUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 20000));
        assertEquals(MainShellActivity.MAIN_ACTIVITY, shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEulaPromptLeadsToTheEulaPageWhoseAcceptStoresItOnTheProfileAndOnTheDevice() {
        // The profile's EULA is marked unaccepted and the prompt flag is enabled before sign-in,
        // so the main screen raises the prompt. The device preference starts out unaccepted too.
        StandInApp.server.setProfileField("profile-1", "eula_accepted", "false");
        StandInApp.server.setFeatureFlag("eula_prompt_enabled", true);
        MainActivity main = AppDriver.signInAndOpenMain();
        assertFalse(SharedPrefsManager.getInstance().isEulaAccepted());

        // The main screen queues the EULA prompt (MessageWarden); its Accept opens the EULA page.
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        android.app.Dialog prompt = AppDriver.shownDialog();
        assertTrue(AppDriver.visibleTexts(prompt.getWindow().getDecorView()).stream()
                .anyMatch(text -> text.startsWith("Please review and accept the")));
        prompt.findViewById(R.id.acceptBtn).performClick();
        // The prompt's Accept starts the EULA page, and open builds it from that intent.
        Activity eula = open(shadowOf(main).getNextStartedActivity());
        assertEquals(EulaActivity.class, eula.getClass());
        // The screen's texts serve as the failure message, so a missing heading shows what was
        // there instead.
        assertTrue(AppDriver.screenTexts(eula).toString(),
                AppDriver.screenTexts(eula).stream().anyMatch(text -> text.startsWith("End User License Agreement")));
        eula.findViewById(R.id.accept_eula_button).performClick();
        // Accepting must write both places: the server's profile field becomes the string "true"
        // and the device preference is set.
        assertTrue(AppDriver.runUntil(eula::isFinishing, 10000));
        assertEquals("true", StandInApp.server.profileField("profile-1", "eula_accepted"));
        assertTrue(SharedPrefsManager.getInstance().isEulaAccepted());
    }

    @Test
    public void upgradeScreenShowsTheMessageAndCancelLetsTheStartupGoOn() {
        // A recommended upgrade answered at startup opens the upgrade screen and holds the
        // sequence in INITIALIZING. Five seconds is enough to reach the screen; the sequence is
        // not expected to finish yet.
        StandInApp.server.setUpgrade("recommended_upgrade", "Version 3 is out.", "https://example.test/update");
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(5000);
        Activity upgrade = open(shadowOf(shell).getNextStartedActivity());
        assertTrue(AppDriver.screenTexts(upgrade).contains("Version 3 is out."));
        assertEquals(AppStartupSequence.SequenceState.INITIALIZING, AppDriver.startupState());

        // Cancelling releases the held sequence, which then runs on to INITIALIZED.
        upgrade.findViewById(R.id.upgrade_cancel_button).performClick();
        AppDriver.awaitStartup(20000);
        assertEquals(AppStartupSequence.SequenceState.INITIALIZED, AppDriver.startupState());
    }

    @Test
    public void forcedUpgradeOffersNoCancel() {
        StandInApp.server.setUpgrade("forced_upgrade", "Update to go on.", "https://example.test/update");
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(5000);
        Activity upgrade = open(shadowOf(shell).getNextStartedActivity());
        assertTrue(AppDriver.screenTexts(upgrade).contains("Update to go on."));
        // A forced upgrade hides the cancel button and ignores back, so the screen cannot be left.
        assertEquals(View.GONE, upgrade.findViewById(R.id.upgrade_cancel_button).getVisibility());
        upgrade.onBackPressed();
        assertFalse(upgrade.isFinishing());
    }

    @Test
    public void providerSelectionListsTheProvidersAndATapLetsTheStartupGoOn() {
        // Provider selection comes before the backend's config: the flags shipped with the app decide.
        com.symerex.client.connect.core.AppSettings.getFeatureFlags().addProperty("vid_selection_enabled", true);
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(5000);
        Activity vids = open(shadowOf(shell).getNextStartedActivity());
        RecyclerView list = vids.findViewById(R.id.vid_selection_recycler_view);
        // The recycler has bound every provider once it has three children. The three names must
        // all appear on screen.
        assertTrue(AppDriver.runUntil(() -> list.getChildCount() == 3, 10000));
        assertTrue(AppDriver.screenTexts(vids).containsAll(java.util.List.of("Amarillo TV East", "Amarillo TV West", "Amarillo Campus")));

        // Tapping the second row selects the second provider, whose id VidManager then holds. The
        // selection screen finishes, and startup runs on to INITIALIZED.
        list.getChildAt(1).performClick();
        assertTrue(AppDriver.runUntil(vids::isFinishing, 10000));
        assertEquals("amarillo-west", VidManager.getInstance().getSelectedVid());
        AppDriver.awaitStartup(20000);
        assertEquals(AppStartupSequence.SequenceState.INITIALIZED, AppDriver.startupState());
    }
}
