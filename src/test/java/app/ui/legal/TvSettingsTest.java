/*
 * Covers the TV settings menu. It checks the rows listed, with the active profile ticked, and the
 * Help and Device info pages. It also checks switching the active profile from the Who's watching
 * list, the rows hidden for a lite-mode profile, and the sign-out confirmation that logs out and
 * starts LoginActivity. Each test starts the TV shell fresh with TvDriver.start and reaches
 * settings through openSettings.
 */
package app.ui.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.mobile.login.LoginActivity;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.playback.resume.TvDriver;
import app.tv.ui.fragment.MainMenuFragment;
import app.ui.help.HelpMenuFragment;

/** The TV settings menu, sign out, the legal pages and "Do Not Sell". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvSettingsTest {

    /**
     * Returns the fragment once it is current, so tests can read its fields such as signOutOption
     * and loginController.
     */
    private static SettingsMenuFragment openSettings(TvMainActivity tv) {
        TvDriver.openSettings(tv);
        return TvDriver.await(tv, SettingsMenuFragment.class);
    }

    @Test
    public void settingsMenuShowsItsRowsWhosWatchingAndOpensHelpAndDeviceInfo() {
        TvMainActivity tv = TvDriver.start();
        openSettings(tv);
        List<String> texts = AppDriver.screenTexts(tv);
        // The check mark prefixes the profile active at start; Sam, unmarked, is the profile
        // chosen later in this test.
        for (String row : new String[] {"Who's watching?", "\u2713 Alex", "Sam", "Manage profiles", "Parental controls",
                "Device info", "Help", "Legal", "Privacy", "Sign out"}) {
            assertTrue(row + " in " + texts, texts.contains(row));
        }
        TvDriver.select(tv, R.id.tv_settings_menu_option_help);
        TvDriver.await(tv, HelpMenuFragment.class);
        assertTrue(AppDriver.screenTexts(tv).contains("Need help?"));
        TvDriver.press(tv, KeyEvent.KEYCODE_BACK);
        TvDriver.await(tv, SettingsMenuFragment.class);
        TvDriver.select(tv, R.id.tv_settings_menu_option_device_info);
        TvDriver.await(tv, DeviceInfoFragment.class);
        assertTrue(AppDriver.screenTexts(tv).contains("Device type"));
        // Who's watching: choosing Sam makes Sam's profile the active one; the shell starts over at its menu.
        TvDriver.press(tv, KeyEvent.KEYCODE_BACK);
        TvDriver.await(tv, SettingsMenuFragment.class);
        // Sam is searched for only inside the profile list container, so the click hits that row
        // and no other text.
        AppDriver.find(tv.findViewById(R.id.profile_menu_fragment_container), "Sam").performClick();
        TvDriver.await(tv, MainMenuFragment.class);
        // The ProfileManager singleton is read directly to confirm that profile-2 is now active.
        assertEquals("profile-2", com.symerex.client.connect.core.login.ProfileManager.getInstance().getActiveProfileId());
    }

    @Test
    public void liteModeHidesProfilesParentalAndSignOut() {
        // Set on profile-1 before start, so settings are built in lite mode. Both the screen texts
        // and the view's visibility are checked.
        StandInApp.server.setProfileProperty("profile-1", "ux-mode", "lite");
        TvMainActivity tv = TvDriver.start();
        SettingsMenuFragment settings = openSettings(tv);
        List<String> texts = AppDriver.screenTexts(tv);
        assertFalse(texts.toString(), texts.contains("Sign out") || texts.contains("Parental controls") || texts.contains("Manage profiles"));
        assertTrue(texts.contains("Device info") && texts.contains("Legal"));
        assertEquals(View.GONE, settings.signOutOption.getVisibility());
    }

    @Test
    public void signOutAsksThenSignsOutAndOpensSignIn() {
        TvMainActivity tv = TvDriver.start();
        SettingsMenuFragment settings = openSettings(tv);
        TvDriver.select(tv, R.id.tv_settings_menu_option_sign_out);
        // Selecting Sign out only opens a question; nothing changes until Yes is pressed.
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        assertTrue(AppDriver.find(AppDriver.shownDialog().getWindow().getDecorView(), "Do you want to sign out?") != null);
        AppDriver.find(AppDriver.shownDialog().getWindow().getDecorView(), "Yes").performClick();
        // Logout completes asynchronously, so the login state is polled for up to 5 seconds.
        assertTrue(AppDriver.runUntil(() -> !settings.loginController.isLoggedIn(), 5000));
        // The shadow returns the intent the activity started, which shows that sign-in was opened.
        assertEquals(LoginActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
        // The TV shell itself also returns to its main menu.
        TvDriver.await(tv, MainMenuFragment.class);
    }
}
