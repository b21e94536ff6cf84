/*
 * Drives the TV guide and catch-up screens with clicks and remote keys on a Robolectric television
 * device. openGuide opens the Guide tab and waits until the guide fragment, its EPG content view
 * and a known program cell all exist. cell and find then locate views by the start of their
 * visible text, and the tests click these to open the details popup, the channel overlay and its
 * filters. The catch-up test starts from a deep link, checks the rows of past programs, plays one
 * through MediaSessionHolder and restarts it from the options menu. Screens are read through
 * TvShellTest.current.
 */
package app.playback.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.epg.EpgContentView;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.catchup.rows.CatchupFragment;
import app.catchup.rows.GuideRow;
import app.channel.model.EpgFilterStore;
import app.tv.ui.fragment.MainMenuFragment;
import e.a.a.a.a.guide.FullGuideFragment;

/** The TV guide with its overlays and filters, and catch-up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvGuideTest {

    /** Starts the TV app and opens the Guide tab; waits for the guide's rows. */
    private static FullGuideFragment openGuide(TvMainActivity tv) {
        tv.findViewById(R.id.tv_live_menu_tab).performClick();
        // Waiting for a program cell, not just the fragment, makes sure the grid's rows are bound
        // before any test clicks into them.
        assertTrue(AppDriver.runUntil(() -> TvShellTest.current(tv) instanceof FullGuideFragment
                && content((FullGuideFragment) TvShellTest.current(tv)) != null
                && cell(tv, "City Desk") != null, 15000));
        return (FullGuideFragment) TvShellTest.current(tv);
    }

    private static EpgContentView content(FullGuideFragment guide) {
        // Gives null while the EPG fragment is not attached yet, which the wait in openGuide
        // treats as not ready.
        return guide.epgFragment != null ? (EpgContentView) guide.epgFragment.contentView : null;
    }

    /** The first visible text view on screen whose text starts with the prefix, or null. */
    private static View cell(TvMainActivity tv, String prefix) {
        return find(tv.getWindow().getDecorView(), prefix);
    }

    private static View find(View view, String prefix) {
        // A view that is not VISIBLE hides its whole subtree, so the search stops there; among
        // matches the first in depth-first order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void guideShowsTheLineUpTheClockAndTheNetworkLogoAndRecordChecksTheChosenProgram() {
        TvMainActivity tv = TvShellTest.startTv().get();
        // On TV the guide's location check passes without asking (no permission here).
        org.robolectric.Shadows.shadowOf(tv.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        FullGuideFragment guide = openGuide(tv);
        // No dialog may appear over the guide.
        assertNull(AppDriver.shownDialog());
        String shown = AppDriver.screenTexts(tv).toString();
        assertTrue(shown, shown.contains("Guide") && shown.contains("101 City News") && shown.contains("103 Valley Movies"));
        assertFalse(shown, shown.contains("201 Metro Local"));
        // The header clock is in 12-hour form: "9:05 PM" matches, "21:05" does not.
        assertTrue(((TextView) tv.findViewById(R.id.fullview_header_clock)).getText().toString().matches("\\d{1,2}:\\d{2} [AP]M"));

        // A later program: its details over the guide, and its channel's network logo in the header.
        cell(tv, "Weather Watch").performClick();
        assertTrue(content(guide).detailsPopup.isShowing());
        // The popup text begins with the program title followed by a newline, so "Weather
        // Watch\n..." passes.
        assertTrue(content(guide).detailsPopup.text.getText().toString().startsWith("Weather Watch\n"));
        assertEquals(View.VISIBLE, guide.networkLogo.getVisibility());
        assertEquals("City", guide.networkLogo.getContentDescription());

        // RECORD acts on the program chosen last, which the handler keeps as lastRequest.
        TvShellTest.press(tv, KeyEvent.KEYCODE_MEDIA_RECORD);
        assertEquals("Weather Watch", guide.recordingRequestHandler.lastRequest.name);
    }

    @Test
    public void theOverlayFiltersTheChannelsAndBackUnwindsPopupThenOverlayThenTheGuide() {
        TvMainActivity tv = TvShellTest.startTv().get();
        FullGuideFragment guide = openGuide(tv);
        // A channel opens the side overlay with Replay focused.
        cell(tv, "102 Harbor Sports").performClick();
        assertEquals(View.VISIBLE, guide.epgOverlay.getVisibility());
        assertTrue(guide.epgOverlay.buttonReplay.isFocused());
        // The filter button replaces the overlay's buttons with the filter list, which appears
        // asynchronously; hence the wait for "Sports" before reading the screen.
        guide.epgOverlay.buttonFilter.performClick();
        AppDriver.runUntil(() -> AppDriver.find(tv.getWindow().getDecorView(), "Sports") != null, 3000);
        String shown = AppDriver.screenTexts(tv).toString();
        assertTrue(shown, shown.contains("All Channels") && shown.contains("News and Drama"));
        AppDriver.find(tv.getWindow().getDecorView(), "Sports").performClick();
        // Choosing Sports shrinks the grid to one row, checked below to be that channel's.
        assertTrue(AppDriver.runUntil(() -> content(guide).gridAdapter.rows.size() == 1, 10000));
        assertEquals("Harbor Sports", content(guide).gridAdapter.rows.get(0).channel.name);

        // BACK: the filter list goes back to the buttons, then the overlay closes, the filter stays.
        TvShellTest.press(tv, KeyEvent.KEYCODE_BACK);
        assertTrue(AppDriver.runUntil(() -> !guide.epgOverlay.isFilterOverlayShown(), 3000));
        TvShellTest.press(tv, KeyEvent.KEYCODE_BACK);
        assertTrue(AppDriver.runUntil(() -> guide.epgOverlay.getVisibility() != View.VISIBLE, 3000));
        // Closing the overlay keeps the chosen filter in the EpgFilterStore singleton.
        assertEquals("Sports", EpgFilterStore.getInstance().activeFilter.display_name);
        // A popup first, then the guide itself.
        AppDriver.runUntil(() -> cell(tv, "Sports Tonight") != null, 3000);
        cell(tv, "Sports Tonight").performClick();
        TvShellTest.press(tv, KeyEvent.KEYCODE_BACK);
        // The first BACK only closes the popup; the guide stays the current screen.
        assertFalse(content(guide).detailsPopup.isShowing());
        assertTrue(TvShellTest.current(tv) instanceof FullGuideFragment);
        TvShellTest.press(tv, KeyEvent.KEYCODE_BACK);
        // The second BACK leaves the guide for the main menu.
        assertTrue(AppDriver.runUntil(() -> TvShellTest.current(tv) instanceof MainMenuFragment, 5000));
    }

    @Test
    public void catchUpShowsARowPerCatchUpChannelWithItsPastProgramsAndPlayStartsTheItem() {
        // The deep link below is routed only while this server flag is on.
        StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        TvMainActivity tv = AppDriver.follow(launchCatchup(), TvMainActivity.class);
        // Two rows are expected, one per catch-up channel; the adapter size is polled because the
        // rows load asynchronously.
        assertTrue(AppDriver.runUntil(() -> TvShellTest.current(tv) instanceof FullGuideFragment
                && ((FullGuideFragment) TvShellTest.current(tv)).catchupFragment != null
                && ((FullGuideFragment) TvShellTest.current(tv)).catchupFragment.rowsAdapter.size() == 2, 15000));
        CatchupFragment catchup = ((FullGuideFragment) TvShellTest.current(tv)).catchupFragment;
        assertEquals("City News", ((GuideRow) catchup.rowsAdapter.get(0)).channel.name);
        // The second channel's row holds two past programs.
        assertEquals(2, ((GuideRow) catchup.rowsAdapter.get(1)).getAdapter().size());
        assertTrue(AppDriver.runUntil(() -> cell(tv, "Sunrise Brief") != null && cell(tv, "Frontier Days") != null, 5000));
        // Not the live schedule, nor a program whose catch-up time has run out.
        assertNull(cell(tv, "City Desk"));
        assertNull(cell(tv, "Last Week Rerun"));
        assertTrue(AppDriver.screenTexts(tv).contains("Replay"));

        // A program opens its inline overlay; PLAY starts it.
        cell(tv, "Sunrise Brief").performClick();
        // The click opens the inline overlay and sets selectedContent, whose program id is then
        // matched against the session's request.
        assertTrue(AppDriver.runUntil(() -> catchup.itemActionHandler.isShowing(), 3000));
        assertEquals("Sunrise Brief", catchup.selectedContent.name);
        String programId = catchup.selectedContent.program.id;
        TvShellTest.press(tv, KeyEvent.KEYCODE_MEDIA_PLAY);
        // The session plays that program from its start, as the network's recording of it.
        assertTrue(AppDriver.runUntil(() -> app.playback.policy.MediaSessionHolder.getInstance().session != null
                && app.playback.policy.MediaSessionHolder.getInstance().session.request != null
                && programId.equals(app.playback.policy.MediaSessionHolder.getInstance().session.request.refId)
                && app.playback.policy.MediaSessionHolder.getInstance().session.playbackModel.state == com.symerex.client.connect.core.media.session.State.PLAYING, 10000));
        app.player.timeshift.PlaybackSession session = app.playback.policy.MediaSessionHolder.getInstance().session;
        assertEquals("Sunrise Brief", session.getContentData().name);
        assertEquals(com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.RECORDING, session.sessionModel.mediaType);
        // Positions here are in the same seconds as start_time, so playing from the start means
        // within 30 s of it either way; with start_time 3600, 3571 to 3629 pass.
        assertTrue(Math.abs(app.playback.policy.PlaybackClock.getCurrentPosition(session) - catchup.selectedContent.program.start_time) < 30);

        // Its options (a long CENTER press) offer it from its start with its catch-up expiry; a click plays it from there.
        session.mediaController.getTransportControls().seekTo(600_000L);
        long now = android.os.SystemClock.uptimeMillis();
        // A single down event with repeat count 1 and FLAG_LONG_PRESS is sent as the long press;
        // no up event follows.
        tv.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        com.symerex.client.rest.data.ProgramData program = catchup.selectedContent.program;
        // The expiry is end_time plus catchup_duration, in seconds, times 1000 for Date: end 7200
        // with duration 3600 gives 10 800 s, or 10 800 000 ms.
        String expires = "Expires " + app.util.DateFormats.formatDate(new java.util.Date((program.end_time + program.catchup_duration) * 1000));
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).containsAll(java.util.List.of("Watch from the beginning", expires)), 5000));
        View row = AppDriver.find(tv.getWindow().getDecorView(), "Watch from the beginning");
        // The text view has no click listener of its own; walking up the parents reaches the row
        // that handles the choice.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Passing means playback restarted near the start, which undoes the ten-minute seek.
        assertTrue(AppDriver.runUntil(() -> session.playbackModel.state == com.symerex.client.connect.core.media.session.State.PLAYING
                && app.playback.policy.PlaybackClock.getCurrentPosition(session) - program.start_time < 30, 10000));
    }

    private static android.app.Activity launchCatchup() {
        com.symerex.client.connect.core.AppManager.getAppComponent().loginController()
                .login("viewer@example.test", "Stand-in-2024").toBlocking().value(); // playback needs a signed-in session
        // Launching with the catch-up deep link takes the app to the guide's catch-up section
        // instead of the menu.
        android.app.Activity shell = AppDriver.launch("amarillotv://app/action/navigate/catchup");
        AppDriver.awaitStartup(30000);
        assertNotNull(shell);
        return shell;
    }
}
