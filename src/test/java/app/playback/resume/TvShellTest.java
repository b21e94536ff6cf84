/*
 * Robolectric tests, on a television configuration, of the TV shell: start-up from the launcher,
 * main-menu tabs and routing, the back stack, remote keys, playback from the recently watched row,
 * sign-in, deep links, network loss and the quota dialog. startTv launches the app, follows the
 * launcher's intent to TvMainActivity and waits until the menu's recently watched row has items,
 * so each test starts from a loaded menu. current reads the screen from the FragmentNavigator
 * presenter of the TvControllerFragment in the content container, the same lookup TvDriver and
 * TvGuideTest use. press sends a down/up pair and then lets the app run for 300 ms.
 */
package app.playback.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRowPresenter;

import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.mobile.login.LoginActivity;

import app.playback.policy.MediaSessionHolder;
import app.playback.resume.home.HomeFragment;
import app.search.tv.SearchFragment;
import app.ui.help.HelpMenuFragment;
import app.ui.legal.SettingsMenuFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.MainMenuFragment;

/** The TV start, main menu, section routing, screen navigation, remote keys and quota dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvShellTest {

    /** Starts the app from its launcher on a TV and follows it to the TV screen. */
    static ActivityController<TvMainActivity> startTv() {
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(30000);
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertNotNull("the launcher hands over to a screen", next);
        assertEquals(TvMainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TvMainActivity> controller = Robolectric.buildActivity(TvMainActivity.class, next).setup();
        // Unlike TvDriver.start, this signs in to nothing and does not assert the wait's result; a
        // menu that never fills shows up in the callers' own checks.
        AppDriver.runUntil(() -> menu(controller.get()) != null && menu(controller.get()).recentAdapter != null
                && menu(controller.get()).recentAdapter.size() > 0, 15000);
        return controller;
    }

    static TvControllerFragment shell(Activity activity) {
        // The cast throws ClassCastException if the content container holds any other fragment.
        return (TvControllerFragment) ((TvMainActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static BaseTvFragment current(Activity activity) {
        return ((FragmentNavigator) shell(activity).presenter).mCurrentFragment;
    }

    private static MainMenuFragment menu(Activity activity) {
        BaseTvFragment current = current(activity);
        // Null while another screen is current, so callers can poll it inside runUntil.
        return current instanceof MainMenuFragment ? (MainMenuFragment) current : null;
    }

    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppDriver.runUntil(() -> false, 300);
    }

    @Test
    public void tvStartShowsTheMainMenuTabsAndTheFirst15RecentlyWatched() {
        TvMainActivity tv = startTv().get();
        List<String> texts = AppDriver.screenTexts(tv);
        // "Sign In" is expected among the tabs because this test does not sign in.
        for (String tab : new String[] {"Home", "Shows", "Movies", "Guide", "Search", "Sign In", "Settings"}) {
            assertTrue(tab + " in " + texts, texts.contains(tab));
        }
        MainMenuFragment menu = menu(tv);
        // 20 visible items of the stand-in's 21 (one is hidden): the menu keeps the first 15.
        assertEquals(15, menu.recentAdapter.size());
        // The row keeps the order it receives: City News is first.
        assertEquals("City News", ((ContentData) menu.recentAdapter.get(0)).name);
        assertEquals("Recently Watched", menu.recentRow.getHeaderItem().getName());
        assertTrue(texts.toString(), texts.contains("City News") && texts.contains("Morning Report"));
    }

    @Test
    public void tabsRouteToTheirSectionsAndAnUnknownCategoryThrows() {
        TvMainActivity tv = startTv().get();
        tv.findViewById(R.id.tv_home_menu_tab).performClick();
        // Waiting for more than one module lets both titles below be read.
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof HomeFragment
                && ((HomeFragment) current(tv)).visibleModules.size() > 1, 15000));
        HomeFragment home = (HomeFragment) current(tv);
        assertEquals("home", home.getArguments().getString("uitag"));
        assertEquals("Featured for you", home.visibleModules.get(0).title);
        assertEquals("Top Networks", home.visibleModules.get(1).title);
        assertTrue(AppDriver.screenTexts(tv).contains("Home"));
        // createForCategory throws IllegalArgumentException for a category with no screen; the
        // message is "No UI for category:" followed directly by the name.
        try {
            BaseTvFragment.createForCategory("weather");
            fail("an unknown category has no screen");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("No UI for category:weather"));
        }
    }

    @Test
    public void backPopsThePushedSectionAndTheMenuShowsAgain() {
        TvMainActivity tv = startTv().get();
        tv.findViewById(R.id.tv_home_menu_tab).performClick();
        AppDriver.runUntil(() -> current(tv) instanceof HomeFragment, 10000);
        // Opening a section pushes one back-stack entry; the menu itself is not on the back stack,
        // which is why the count returns to 0 below.
        assertEquals(1, ((FragmentNavigator) shell(tv).presenter).mFragmentManager.getBackStackEntryCount());
        press(tv, KeyEvent.KEYCODE_BACK);
        assertTrue(current(tv) + " " + AppDriver.screenTexts(tv), AppDriver.runUntil(() -> current(tv) instanceof MainMenuFragment, 5000));
        assertEquals(0, ((FragmentNavigator) shell(tv).presenter).mFragmentManager.getBackStackEntryCount());
        assertTrue(AppDriver.screenTexts(tv).contains("Morning Report"));
        // BACK on the main menu pops nothing: the menu stays.
        press(tv, KeyEvent.KEYCODE_BACK);
        assertTrue(current(tv) instanceof MainMenuFragment);
    }

    @Test
    public void menuAndPauseHideTheMenuAndMenuTwoScreensDeepGoesBackToIt() {
        TvMainActivity tv = startTv().get();
        // MENU toggles the main menu; while it is hidden its recently watched texts are not
        // counted as on screen.
        press(tv, KeyEvent.KEYCODE_MENU);
        assertTrue(menu(tv).isHidden());
        assertFalse(AppDriver.screenTexts(tv).contains("Morning Report"));
        press(tv, KeyEvent.KEYCODE_MENU);
        assertFalse(menu(tv).isHidden());
        assertTrue(AppDriver.screenTexts(tv).contains("Morning Report"));
        // PAUSE also hides the menu, and the MENU after it shows the menu again so the Settings
        // tab can be clicked.
        press(tv, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(menu(tv).isHidden());
        press(tv, KeyEvent.KEYCODE_MENU);
        // Settings, then its Help page: MENU there is the page's (not the main menu's) and pops to the first screen.
        TvDriver.openSettings(tv);
        TvDriver.await(tv, SettingsMenuFragment.class);
        TvDriver.select(tv, R.id.tv_settings_menu_option_help);
        TvDriver.await(tv, HelpMenuFragment.class);
        // Settings and Help are two entries on the back stack.
        assertEquals(2, TvDriver.navigator(tv).mFragmentManager.getBackStackEntryCount());
        // MENU on the Help page clears the whole back stack rather than one entry, and the main
        // menu returns visible.
        press(tv, KeyEvent.KEYCODE_MENU);
        assertFalse(TvDriver.await(tv, MainMenuFragment.class).isHidden());
        assertEquals(0, TvDriver.navigator(tv).mFragmentManager.getBackStackEntryCount());
    }

    @Test
    public void aClickOnARecentlyWatchedCardPlaysItBehindTheHiddenMenu() {
        com.symerex.client.connect.core.AppManager.getAppComponent().loginController()
                .login("viewer@example.test", "Stand-in-2024").toBlocking().value(); // playback needs a signed-in session
        TvMainActivity tv = startTv().get();
        MainMenuFragment menu = menu(tv);
        // Position 1 is the recently watched row, as the recents deep-link test also expects;
        // selecting it and running 300 ms lets its grid bind item views before the click.
        menu.navPresenter.setSelectedPosition(1);
        AppDriver.runUntil(() -> false, 300);
        ((ItemBridgeAdapter.ViewHolder) ((ListRowPresenter.ViewHolder) menu.navPresenter.findRowViewHolderByPosition(1))
                .getGridView().findViewHolderForAdapterPosition(0)).getViewHolder().view.performClick();
        assertTrue(AppDriver.runUntil(() -> MediaSessionHolder.getInstance().session != null
                && MediaSessionHolder.getInstance().session.playbackModel.state == State.PLAYING
                && "City News".equals(MediaSessionHolder.getInstance().session.getContentData().name), 15000));
        assertTrue(menu.isHidden());
    }

    @Test
    public void signInHidesTheMenuAndOpensSignInAndSearchOpensSearch() {
        TvMainActivity tv = startTv().get();
        tv.findViewById(R.id.tv_signin_menu_tab).performClick();
        // The menu hides before the sign-in screen is started; the started activity is read from
        // Robolectric's record and never run.
        assertTrue(AppDriver.runUntil(() -> menu(tv).isHidden(), 2000));
        assertEquals(LoginActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
        // MENU shows the menu again so the Search tab can be clicked.
        press(tv, KeyEvent.KEYCODE_MENU);
        tv.findViewById(R.id.tv_search_menu_tab).performClick();
        TvDriver.await(tv, SearchFragment.class);
    }

    @Test
    public void recentlyWatchedStaysOneRowAfterAProfileChangeAndASignOut() {
        TvMainActivity tv = TvDriver.start();
        TvDriver.openSettings(tv);
        TvDriver.await(tv, SettingsMenuFragment.class);
        // Picking another profile in the settings' profile list switches the active profile and
        // leads back to the main menu.
        AppDriver.find(tv.findViewById(R.id.profile_menu_fragment_container), "Sam").performClick();
        // The menu drops the old profile's row and adds the new profile's; the sign-out then reloads the tabs.
        MainMenuFragment menu = TvDriver.await(tv, MainMenuFragment.class);
        assertTrue(AppDriver.runUntil(() -> menu.recentAdapter.size() > 0, 10000));
        // Sign-out is called on the controller directly, not through the UI.
        AppManager.getAppComponent().loginController().logout();
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains("Sign In"), 5000));
        // Two rows after the profile switch and sign-out show that no extra recently watched row
        // was left behind.
        assertEquals(2, menu.menuAdapter.size());
    }

    @Test
    public void aRecentsDeepLinkSelectsRecentlyWatchedAndABrokenControlLinkIsIgnored() {
        // Deep links are routed only while this server flag is on.
        StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        Activity shell = AppDriver.launch("amarillotv://app/action/navigate/recents");
        AppDriver.awaitStartup(30000);
        TvMainActivity tv = AppDriver.follow(shell, TvMainActivity.class);
        // The recents link only selects row 1 and leaves no pending flowAction.
        assertTrue(AppDriver.runUntil(() -> menu(tv) != null && menu(tv).navPresenter.getSelectedPosition() == 1, 15000));
        assertEquals(null, menu(tv).flowAction);
        // "/control" without a command is not routed, and the menu stays.
        assertEquals(null, shell(tv).handleDeepLink(android.net.Uri.parse("amarillotv://app/action/control")));
        assertTrue(current(tv) instanceof MainMenuFragment);
    }

    @Test
    public void networkLossShowsError827AndItsReturnClearsIt() {
        TvMainActivity tv = startTv().get();
        ConnectivityManager cm = (ConnectivityManager) tv.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, the manager's update sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // What the app's connectivity receiver does on the system's CONNECTIVITY_CHANGE broadcast.
        NetworkManager.getInstance().update(tv);
        // An error whose text contains MED-827 must appear within 5 s.
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).toString().contains("MED-827"), 5000));
        // Restoring the saved NetworkInfo and updating again must clear that error.
        shadowOf(cm).setActiveNetworkInfo(connected);
        NetworkManager.getInstance().update(tv);
        assertTrue(AppDriver.runUntil(() -> !AppDriver.screenTexts(tv).toString().contains("MED-827"), 5000));
    }

    @Test
    public void aRecordingQuotaDowngradeToNoneShowsTheDowngradeDialog() {
        ActivityController<TvMainActivity> controller = startTv();
        // The quota changes on the server while the app is in the foreground; nothing is shown
        // until the status is checked again.
        StandInApp.server.setRecordingQuota("zero");
        // The user leaves the app and comes back: the shell checks the account status again.
        controller.pause().stop().restart().start().resume();
        // By the StatusService rule, ZERO after a larger quota is a DOWNGRADE, which is what opens
        // this dialog.
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 10000));
        assertTrue(AppDriver.screenTexts(controller.get()).toString(), AppDriver.screenTexts(controller.get())
                .contains("Your recording subscription has ended. Recordings beyond your plan will be removed."));
    }
}
