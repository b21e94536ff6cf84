/*
 * Checks the signed-in main screen: its five tabs and the page behind each, the double-Back exit,
 * how deep links pick a tab, a details link given at launch, and the tab refresh after a long
 * pause. The tests drive MainActivity's pager, tabs and lifecycle methods directly. They observe
 * its fields and the request log of StandInApp.server.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The phone's main screen, its tabs, Back and the deep links it routes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void eachTabOpensItsPage() {
        MainActivity main = AppDriver.signInAndOpenMain();
        List<String> texts = AppDriver.screenTexts(main);
        for (String tab : new String[]{"Home", "Live", "Shows", "Movies"}) {
            assertTrue(texts.toString(), texts.contains(tab));
        }
        // The DVR tab shows the active profile's avatar in place of its title.
        assertNotNull(main.tabLayout.findViewById(com.amarillo.tv.platform.R.id.dvr_tab).findViewById(com.amarillo.tv.platform.R.id.tab_icon));
        // Four titled tabs plus the DVR tab make five.
        assertEquals(5, main.tabLayout.getTabCount());
        for (int i = 0; i < main.pagerAdapter.getCount(); i++) {
            // Pages are selected through the pager, not the tabs. currentPage must follow every
            // change, and each page's fragment must exist and be added.
            main.viewPager.setCurrentItem(i);
            AppDriver.runUntil(() -> false, 300);
            assertEquals(i, main.currentPage);
            assertNotNull("page " + i, main.pagerAdapter.fragments.get(i));
            assertTrue(main.pagerAdapter.fragments.get(i).isAdded());
        }
    }

    @Test
    public void backTwiceLeavesTheAppOnceTheHintShowed() {
        MainActivity main = AppDriver.signInAndOpenMain();
        // The first Back only shows the hint toast and keeps the screen open.
        main.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deepLinksSelectTheirTabAndAnUnknownPathShowsTheDeepLinkError() {
        MainActivity main = AppDriver.signInAndOpenMain();
        // onNewIntent is called directly, as happens for a link that arrives while the screen is
        // already open.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("amarillotv://app/movies")));
        AppDriver.runUntil(() -> false, 300);
        // Index 3 is the Movies page.
        assertEquals(3, main.viewPager.getCurrentItem());

        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("amarillotv://app/nowhere")));
        AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 3000);
        assertNotNull(AppDriver.shownDialog());
        // The error dialog leaves the current page as it was.
        assertEquals(3, main.viewPager.getCurrentItem());
    }

    @Test
    public void aDetailsLinkTheAppStartsWithOpensItsScreenAfterTheStartupAndTheProfileChoice() {
        // Signs in before launch, so startup finds an account and goes on to the profile choice.
        com.symerex.client.connect.core.AppManager.getAppComponent().loginController()
                .login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        android.app.Activity shell = AppDriver.launch("amarillotv://app/details/movie/vod/vod-203");
        // Allows up to 20 s of startup before the profile screen is looked for.
        AppDriver.awaitStartup(20000);
        // The account's profiles must be chosen: "Who's watching?" comes first.
        com.symerex.client.connect.mobile.profile.ProfileActivity selection =
                AppDriver.follow(shell, com.symerex.client.connect.mobile.profile.ProfileActivity.class);
        ProfileSelectionTest.choose(selection, "Sam");
        // The chosen profile must be active before the link's page opens.
        assertEquals("profile-2", com.symerex.client.connect.core.AppManager.getAppComponent().profileManager().getActiveProfileId());
        com.symerex.client.connect.mobile.details.MovieDetailsActivity page =
                AppDriver.follow(selection, com.symerex.client.connect.mobile.details.MovieDetailsActivity.class);
        DetailsTest.runUntilShown(page, "Midnight Harbor");
        assertTrue(AppDriver.screenTexts(page).contains("Midnight Harbor"));
    }

    @Test
    public void aLongPauseRefreshesTheTabs() {
        MainActivity main = AppDriver.signInAndOpenMain();
        main.viewPager.setCurrentItem(4);
        AppDriver.runUntil(() -> false, 500);
        // Counts the recordings requests so far, after page 4 has had time to load.
        long before = StandInApp.server.requests().stream().filter(r -> r.equals("GET /recordings")).count();
        main.onPause();
        // Backdates the pause by 300000 ms (5 minutes), so onStart sees a long pause.
        main.lastPauseTime = System.currentTimeMillis() - 300000L;
        main.onStart();
        // The wait's own result is dropped; the assertion after it reports the failure.
        AppDriver.runUntil(() -> StandInApp.server.requests().stream().filter(r -> r.equals("GET /recordings")).count() > before, 3000);
        assertTrue(StandInApp.server.requests().stream().filter(r -> r.equals("GET /recordings")).count() > before);
    }
}
