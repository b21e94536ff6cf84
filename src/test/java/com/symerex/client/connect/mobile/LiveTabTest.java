/*
 * Drives the Live tab of the signed-in main screen under Robolectric and checks what it shows and
 * what its taps start. Each test opens the tab with openLiveTab and switches between the channel
 * grid and the guide with the toolbar toggle. awaitShown then polls shown until the fragment under
 * the matching tag is added, has a view and that view is on screen. A tap is judged by the data
 * URI of the next activity the main screen started, which nextStarted reads. The toggle's choice
 * persists in shared preferences, and the static blackout set is cleared after every test.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.mobile.epg.LiveContainerFragment;
import com.symerex.client.connect.mobile.epg.LiveFragment;
import com.symerex.client.connect.mobile.playback.MobilePlaybackActivity;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import android.support.v4.media.session.PlaybackStateCompat;
import app.playback.policy.MediaSessionHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.channel.model.EpgFragment;
import app.util.ChannelBlackoutUtils;
import tv.client.app.core.connect.common.SharedPrefsManager;

/** The phone's Live tab, reached from the main screen after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {
    /**
     * Tags under which the grid and guide fragments are looked up in the main screen's fragment
     * manager.
     */
    private static final String GRID = "LANDSCAPE_GRID_VIEW_TAG";
    private static final String GUIDE = "EPG_VIEW_TAG";

    /**
     * The blackout set is static, so a channel that one test blacks out would otherwise stay
     * blacked out in later tests run in the same process.
     */
    @After
    public void clearBlackouts() {
        ChannelBlackoutUtils.blackedOutChannels.clear();
    }

    @Test
    public void toggleSwapsTheChannelGridAndTheGuideAndTheTabReopensInTheStoredMode() {
        MainActivity main = openLiveTab();
        // A new user starts in the channel grid: the line-up's channels with the program on now.
        LiveFragment grid = (LiveFragment) awaitShown(main, GRID);
        // Three items match the line-up's three channels. The adapter fills only after channel
        // data arrives, so the test waits up to 10 s.
        assertTrue(AppDriver.runUntil(() -> grid.getAdapter().getItemCount() == 3, 10000));
        // A condition that never holds turns runUntil into a plain 300 ms wait, which gives the
        // rows time to bind their texts before they are read.
        AppDriver.runUntil(() -> false, 300);
        List<String> texts = AppDriver.screenTexts(main);
        // The collected texts are the failure message, so a failing run shows what was on screen.
        assertTrue(texts.toString(), texts.contains("102 Harbor Sports") && texts.contains("Harbor Cup Live"));
        // Metro Local is not among the three line-up channels, so the grid must not list it.
        assertFalse(texts.toString(), texts.contains("201 Metro Local"));

        tapToggle(main);
        EpgFragment guide = (EpgFragment) awaitShown(main, GUIDE);
        assertNull(shown(main, GRID));
        // The toggle stores the mode under this key. The default passed is the opposite of the
        // expected value, so a missing key also fails the check.
        assertTrue(prefs().getBoolean("pref_epg_mode_enabled", false));
        // Program titles arrive after the channel rows, so waiting for one shows that the guide
        // has loaded its schedule.
        assertTrue(AppDriver.runUntil(() -> viewWithText(guide.getView(), "River Road") != null, 10000));
        texts = AppDriver.visibleTexts(guide.getView());
        assertTrue(texts.toString(), texts.contains("101 City News") && texts.contains("103 Valley Movies"));

        tapToggle(main);
        awaitShown(main, GRID);
        assertNull(shown(main, GUIDE));
        // The default is true here, so only a stored false passes.
        assertFalse(prefs().getBoolean("pref_epg_mode_enabled", true));

        // The stored mode is what the Live tab shows when it is opened again.
        tapToggle(main);
        awaitShown(main, GUIDE);
        // A second main screen, opened by the Live deep link, must read the stored mode, which the
        // toggle just before left on the guide.
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("amarillotv://app/live"))).setup().get();
        AppDriver.runUntil(() -> false, 300);
        // Page index 1 is the Live tab, the same index that openLiveTab selects.
        assertEquals(1, again.viewPager.getCurrentItem());
        awaitShown(again, GUIDE);
        assertNull(shown(again, GRID));
    }

    @Test
    public void tapsPlayTheChannelOfAProgramOnAirAndOpenTheDetailsOfALaterOne() {
        MainActivity main = openLiveTab();
        tapToggle(main);
        EpgFragment guide = (EpgFragment) awaitShown(main, GUIDE);
        assertTrue(AppDriver.runUntil(() -> viewWithText(guide.getView(), "Weather Watch") != null, 10000));

        // A program on air plays its channel instead of opening its details.
        tap(viewWithText(guide.getView(), "City Desk"));
        assertEquals("amarillotv://app/tv/play/channel/ch-101?isDeepLink=false", nextStarted(main));
        // Back from the player: the main screen resumes on the Live tab.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppDriver.runUntil(() -> false, 300);

        tap(viewWithText(guide.getView(), "Weather Watch"));
        String details = nextStarted(main);
        // A program that is not yet on air opens details. The URI ends with the program's own id,
        // so only the part up to the channel is compared.
        assertTrue(details, details.startsWith("amarillotv://app/details/episode/program/ch-101-"));
        tap(viewWithText(guide.getView(), "River Road"));
        details = nextStarted(main);
        // A movie program takes the movie details route, while the earlier program took the
        // episode route.
        assertTrue(details, details.startsWith("amarillotv://app/details/movie/program/ch-103-"));

        // In the channel grid a tap on a channel plays it.
        tapToggle(main);
        LiveFragment grid = (LiveFragment) awaitShown(main, GRID);
        assertTrue(AppDriver.runUntil(() -> viewWithText(grid.getView(), "103 Valley Movies") != null, 10000));
        tap(viewWithText(grid.getView(), "103 Valley Movies"));
        // This waits longer than nextStarted's own 200 ms before the started activity is read.
        AppDriver.runUntil(() -> false, 500);
        assertEquals("amarillotv://app/tv/play/channel/ch-103?isDeepLink=false", nextStarted(main));
    }

    @Test
    public void aTapOnAChannelPlaysItFullScreenInThePhonePlayer() {
        MainActivity main = openLiveTab();
        LiveFragment grid = (LiveFragment) awaitShown(main, GRID);
        assertTrue(AppDriver.runUntil(() -> viewWithText(grid.getView(), "103 Valley Movies") != null, 10000));
        tap(viewWithText(grid.getView(), "103 Valley Movies"));
        // Waits until the tap's activity start is recorded, before follow takes it up.
        AppDriver.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        MobilePlaybackActivity player = AppDriver.follow(main, MobilePlaybackActivity.class);
        // The controller is checked before its state, so the poll does not throw while the player
        // is still setting up its session.
        assertTrue(AppDriver.runUntil(() -> MediaSessionHolder.getInstance().mediaController != null
                && MediaSessionHolder.getInstance().mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 10000));
        MobilePlaybackFragment fragment = player.inlinePlayer.fragment;
        assertEquals(MobilePlaybackFragment.PlaybackMode.FULL_SCREEN, fragment.getPlaybackMode());
        assertEquals(MediaConstants.MEDIA_TYPE.LIVE, fragment.getSessionData().mediaType);
        assertEquals("ch-103", fragment.getSessionData().currentPlayingItem.getChannelId());
        // A tap shows the full-screen controls, with the channel's name.
        PlayTest.tap(fragment.getView());
        assertTrue(AppDriver.runUntil(() -> AppDriver.visibleTexts(fragment.getView()).containsAll(List.of("Valley Movies", "Close")), 3000));

        // Close leaves the player and its screen.
        viewWithText(fragment.getView(), "Close").performClick();
        // isFinishing turns true once Close has made the player screen call finish.
        assertTrue(AppDriver.runUntil(player::isFinishing, 3000));
        // A link to a channel the line-up doesn't have: the link error, and the screen closes with it.
        MobilePlaybackActivity unknown = Robolectric.buildActivity(MobilePlaybackActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("amarillotv://app/tv/play/channel/ch-999"))).setup().get();
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        assertTrue(AppDriver.visibleTexts(AppDriver.shownDialog().getWindow().getDecorView()).contains("Link not available"));
    }

    @Test
    public void aLaterProgramOfABlackedOutChannelOpensNothing() {
        MainActivity main = openLiveTab();
        tapToggle(main);
        EpgFragment guide = (EpgFragment) awaitShown(main, GUIDE);
        assertTrue(AppDriver.runUntil(() -> viewWithText(guide.getView(), "Sports Tonight") != null, 10000));
        // As a blackout check of Harbor Sports where the user is would have found.
        ChannelBlackoutUtils.blackedOutChannels.add("ch-102");

        tap(viewWithText(guide.getView(), "Sports Tonight"));
        // getNextStartedActivity returns null when nothing was started, so the program's tap must
        // have been ignored.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The same kind of tap on a channel that is not blacked out opens the program.
        tap(viewWithText(guide.getView(), "Weather Watch"));
        // Weather Watch belongs to ch-101, which is not in the set, so its tap still opens
        // details.
        assertNotNull(nextStarted(main));
    }

    /** Signs in, opens the main screen and taps the Live tab. */
    private static MainActivity openLiveTab() {
        MainActivity main = AppDriver.signInAndOpenMain();
        // Index 1 is Live. The 300 ms wait lets the pager settle before its current item and page
        // fragment are checked.
        main.tabLayout.getTabAt(1).select();
        AppDriver.runUntil(() -> false, 300);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(main.pagerAdapter.fragments.get(1) instanceof LiveContainerFragment);
        return main;
    }

    private static android.content.SharedPreferences prefs() {
        return SharedPrefsManager.getInstance().preferences;
    }

    private static Fragment shown(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns the fragment only if it is added, has a view and isShown holds; isShown needs
        // the view and every ancestor visible and attached. A fragment that exists but is hidden
        // gives null, which is how the tests check that the other mode is gone.
        return f != null && f.isAdded() && f.getView() != null && f.getView().isShown() ? f : null;
    }

    private static Fragment awaitShown(MainActivity main, String tag) {
        // The tag is the failure message. After the wait the fragment is looked up again, because
        // the lambda's result is not kept.
        assertTrue(tag, AppDriver.runUntil(() -> shown(main, tag) != null, 10000));
        return shown(main, tag);
    }

    /** Taps the toolbar's view toggle. */
    private static void tapToggle(MainActivity main) {
        // Searched from the window's decor view, so the toggle is found wherever the toolbar sits
        // in the screen.
        View button = main.getWindow().getDecorView().findViewById(R.id.action_epg_view_toggle);
        assertNotNull("toggle on the toolbar", button);
        // performClick returns true only if a click listener ran, so a toggle without a listener
        // fails here.
        assertTrue(button.performClick());
        // Gives the fragment swap 200 ms to run before the caller checks which mode is shown.
        AppDriver.runUntil(() -> false, 200);
    }

    /** Taps the view, or the nearest view around it that takes taps. */
    private static void tap(View view) {
        assertNotNull(view);
        View target = view;
        // Climbs to the nearest ancestor with a click listener, because rows often take the click
        // themselves rather than their text. The loop stops at the top view, whose parent is not a
        // View. For example, a title TextView inside a clickable row climbs one level to the row.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // If no view in the chain had a listener, performClick returns false and the tap fails.
        assertTrue(target.performClick());
    }

    private static String nextStarted(MainActivity main) {
        // Lets the start be recorded. getNextStartedActivity also removes the intent from the
        // shadow's queue, so each call sees the next start.
        AppDriver.runUntil(() -> false, 200);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("an activity was started", next);
        // String.valueOf gives "null" for an intent without data instead of throwing.
        return String.valueOf(next.getData());
    }

    private static View viewWithText(View root, String prefix) {
        // Searches depth first in child order. A view that is not VISIBLE hides its whole subtree,
        // so texts of the mode that is not shown are never matched.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches by prefix, so a label such as "103 Valley Movies" is found inside a longer text
        // that starts with it.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
