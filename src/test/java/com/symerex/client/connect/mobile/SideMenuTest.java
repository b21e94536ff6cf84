/*
 * Checks the phone's side menu inside a signed-in MainActivity. openDrawer opens the drawer and
 * lays it out by hand, and clickEntry lays out the drawer's recycler and clicks a row by its
 * label; both are package-level helpers. Tests then read started intents, shown dialogs, login
 * status, local broadcasts and the server's request log to see what each menu action did.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.login.SmartLock;
import com.symerex.client.connect.mobile.menu.MenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The phone's side menu (MenuLayout): its entries, the profile switch and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * Opens the drawer without animation, then measures and lays it out at a fixed 1080 by 1920 so
     * the menu's views have sizes and children before tests read or click them. The short run
     * afterwards lets posted work finish.
     */
    static MenuLayout openDrawer(MainActivity main) {
        main.drawerLayout.openDrawer(Gravity.START, false);
        main.drawerLayout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        main.drawerLayout.layout(0, 0, 1080, 1920);
        AppDriver.runUntil(() -> false, 300);
        return main.menuLayout;
    }

    /** Clicks the menu row that shows the text. */
    static void clickEntry(MenuLayout menu, String text) {
        // The method lays out the recycler itself because only bound rows are children. An entry
        // outside the 800 by 1600 area cannot be found, and the method then throws with the texts
        // it did see.
        RecyclerView list = menu.findViewById(R.id.menu_item_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.menu_item_name)).getText().toString())) {
                row.performClick();
                AppDriver.runUntil(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("no menu entry " + text + " in " + AppDriver.visibleTexts(list));
    }

    @Test
    public void menuEntriesOpenTheirDeepLinksAndParentalControlsWithoutAPinExplains() {
        MainActivity main = AppDriver.signInAndOpenMain();
        MenuLayout menu = openDrawer(main);
        List<String> texts = AppDriver.visibleTexts(menu);
        assertTrue(texts.toString(), texts.containsAll(List.of("Alex", "Parental controls", "Device info", "Help", "Legal", "Sign out")));

        // Each pair is a row label and the path its deep link must carry after the app's scheme.
        String[][] entries = {{"Help", "/settings/help"}, {"Legal", "/settings/legal"}, {"Device info", "/settings/device_info"}};
        for (String[] entry : entries) {
            clickEntry(menu, entry[0]);
            // Each click must start exactly one activity, which is read here before the next
            // click.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertNotNull(entry[0], opened);
            assertEquals("amarillotv://app" + entry[1] + "?isDeepLink=false", opened.getDataString());
        }

        // The signed-in account has no PIN: an explanation instead of the parental controls.
        clickEntry(menu, "Parental controls");
        AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 2000);
        assertTrue(AppDriver.screenTexts(main).toString(),
                AppDriver.screenTexts(main).contains("Parental controls need a PIN. Set up a PIN for your account first."));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void switchingTheProfileShowsItsNameAndTellsTheOtherScreens() {
        MainActivity main = AppDriver.signInAndOpenMain();
        List<String> broadcasts = new ArrayList<>();
        // The receiver is registered before the switch so that the refresh broadcast sent on a
        // profile change is recorded.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.symerex.mobiconnect.REFRESH_UI"));
        MenuLayout menu = openDrawer(main);

        // The account button shows the profile list in place of the menu entries, and the drawer
        // is laid out again so the new list has rows.
        menu.findViewById(R.id.sign_in_button).performClick();
        openDrawer(main);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.profile_list_layout).getVisibility());
        assertTrue(AppDriver.visibleTexts(menu).containsAll(List.of("Alex", "Sam")));

        // Picks the position of the profile being switched to, assuming the loaded list holds two
        // profiles.
        int sam = AppManager.getAppComponent().profileManager().getLoadedProfiles().get(1).user_nick_name.equals("Sam") ? 1 : 0;
        // Clicks by position with no row view, and the position also serves as the item id.
        menu.profileList.performItemClick(null, sam, sam);
        AppDriver.runUntil(() -> !broadcasts.isEmpty(), 5000);

        assertEquals("profile-2", AppManager.getAppComponent().profileManager().getActiveProfileId());
        // Exactly one refresh broadcast must arrive. The menu then returns to its entries, with
        // the new profile's name on the account button.
        assertEquals(List.of("com.symerex.mobiconnect.REFRESH_UI"), broadcasts);
        assertEquals("Sam", ((TextView) menu.findViewById(R.id.sign_in_button)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_list_layout).getVisibility());
        // The confirmation text may appear after the broadcast, so it is awaited before it is
        // asserted.
        AppDriver.runUntil(() -> AppDriver.screenTexts(main).contains("Now watching as Sam"), 3000);
        assertTrue(AppDriver.screenTexts(main).toString(), AppDriver.screenTexts(main).contains("Now watching as Sam"));
    }

    @Test
    public void signOutAsksFirstThenSignsOutAndGoesBackToTheLauncher() {
        MainActivity main = AppDriver.signInAndOpenMain();
        MenuLayout menu = openDrawer(main);

        // The first tap only asks, and the status check proves nothing is signed out before the
        // answer.
        menu.findViewById(R.id.switch_user_button).performClick();
        AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 2000);
        assertTrue(AppDriver.screenTexts(main).contains("Do you want to sign out?"));
        assertEquals(LoginStatus.LoggedIn, AppManager.getAppComponent().loginController().getLoginStatus());

        // Confirming must sign out, record the sign-out call, turn off automatic sign-in and start
        // the launcher shell while MainActivity finishes.
        AppDriver.shownDialog().findViewById(R.id.alert_button_action).performClick();
        AppDriver.runUntil(() -> main.isFinishing(), 5000);

        assertEquals(LoginStatus.LoggedOut, AppManager.getAppComponent().loginController().getLoginStatus());
        assertTrue(StandInApp.server.requests().contains("POST /auth/signout"));
        assertFalse(SmartLock.getSmartLockStore(main).isAutoSignInEnabled());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
