/*
 * Robolectric tests for the TV DVR flows: opening recorded and scheduled details, the record key,
 * series options and the error alerts. openDvr signs in against StandInApp.server, launches the
 * shell, and builds TvMainActivity from the intent the shell starts. It keeps that activity's
 * controller in a field so closeTv can end it after each test. The helpers work on whatever is on
 * screen. click and collect find a visible TextView by its exact text and click its nearest
 * clickable ancestor. current reads the top fragment from the activity's navigator, and press
 * sends a full key press. Every helper except collect needs openDvr to have run first, apart from
 * the last test, which uses only the shell.
 */
package app.recordings.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.amarillo.tv.platform.R;
import com.google.gson.JsonObject;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.playback.resume.FragmentNavigator;
import app.playback.resume.TvControllerFragment;
import app.recording.ui.ProfileFragment;
import app.recording.ui.RecordOptionsFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.MainMenuFragment;

/** The DVR section, recording details, record actions, series options and recording errors on TV. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvRecordingsTest {

    /**
     * JUnit makes a new instance for each test, so this stays null in any test that never calls
     * openDvr, such as the error-dialog test.
     */
    private org.robolectric.android.controller.ActivityController<TvMainActivity> controller;

    /** Ends the TV screen, so its screens stop listening to the recordings (the next test starts a new app). */
    @org.junit.After
    public void closeTv() {
        // Only a test that went through openDvr has a controller to end.
        if (controller != null) {
            // Ends the activity by going through pause, stop and destroy in that order, the same
            // lifecycle order Android uses.
            controller.pause().stop().destroy();
        }
    }

    /** Signs in, starts the TV app and opens the DVR tab. */
    private TvMainActivity openDvr() {
        // Set on the server before sign-in and launch, so the startup that follows already sees
        // the flag.
        StandInApp.server.setFeatureFlag("profiles_enabled", true);
        // Blocks until sign-in completes, so the shell starts with a session and takes the
        // signed-in path.
        AppManager.getAppComponent().loginController().login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        Activity shell = AppDriver.launch(null);
        // Waits up to 30000 ms for the startup sequence to finish before the activity handoff is
        // read.
        AppDriver.awaitStartup(30000);
        // Marks a profile as chosen before the TV activity is built, so it starts with a profile
        // already selected.
        AppManager.getAppComponent().profileManager().setProfileSelected(true);
        // Robolectric only records the activity the shell asks to start; this takes that recorded
        // intent so it can be launched by hand.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(shell).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, and the controller is kept
        // so closeTv can end it.
        controller = org.robolectric.Robolectric.buildActivity(TvMainActivity.class, next).setup();
        TvMainActivity tv = controller.get();
        // Waits for the main menu and for its DVR tab view to exist, because clicking before the
        // tab is inflated would find nothing.
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof MainMenuFragment && tv.findViewById(R.id.tv_dvr_menu_tab) != null, 15000));
        tv.findViewById(R.id.tv_dvr_menu_tab).performClick();
        // The "Scheduled" label is taken as the sign that the DVR screen has loaded its rows.
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof ProfileFragment && texts(tv).contains("Scheduled"), 15000));
        return tv;
    }

    /** Clicks the card or button that shows the text (the first in layout order, or the last) in the dialog or the screen. */
    private static void click(Activity activity, String text, boolean last) {
        List<View> found = new java.util.ArrayList<>();
        // Searches only the shown dialog's window when a dialog is up, otherwise the activity's
        // window, so dialog buttons are found and screen items behind the dialog are skipped.
        collect(AppDriver.shownDialog() != null ? AppDriver.shownDialog().getWindow().getDecorView() : activity.getWindow().getDecorView(), text, found);
        // The failure message lists every text on screen, so a missing label shows what was there
        // instead.
        assertFalse(text + " in " + texts(activity), found.isEmpty());
        // Matches come in depth-first layout order. For example, "City Desk" appears in both the
        // recorded and the scheduled rows, and last=true picks the scheduled card.
        View view = found.get(last ? found.size() - 1 : 0);
        // The matched view is usually a label inside a card or button, so this climbs to the first
        // ancestor with a click listener, which is the view that handles the click.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The condition never holds, so this just waits 300 ms for the click's effects to run
        // before the next step.
        AppDriver.runUntil(() -> false, 300);
    }

    /**
     * Walks the tree depth-first, checking each view before its children, and adds every visible
     * TextView whose text matches.
     */
    private static void collect(View view, String text, List<View> found) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so labels inside
        // hidden containers are never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // contentEquals compares characters with any CharSequence, including styled text. The
        // match is exact: "Stop" does not match "Stop Recording".
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** Scrolls the DVR's recorded row to its third card (City Desk), as the right key would. */
    private static void scrollToCityDesk(Activity activity) {
        // The cast needs the DVR screen to be the current fragment.
        ProfileFragment dvr = (ProfileFragment) current(activity);
        ((androidx.leanback.widget.ListRowPresenter.ViewHolder) dvr.rowsFragment.getRowViewHolder(0)).getGridView().setSelectedPosition(2);
        // Gives the row 500 ms to scroll to and lay out the selected card before a click looks for
        // it.
        AppDriver.runUntil(() -> false, 500);
    }

    private static List<String> texts(Activity activity) {
        return AppDriver.screenTexts(activity);
    }

    private static BaseTvFragment current(Activity activity) {
        // The activity hosts a TvControllerFragment in the content frame; its presenter is a
        // FragmentNavigator, whose mCurrentFragment is the screen on top.
        TvControllerFragment shell = (TvControllerFragment) ((TvMainActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
        return ((FragmentNavigator) shell.presenter).mCurrentFragment;
    }

    private static void press(Activity activity, int keyCode) {
        // Sends key down and then key up, so a handler that acts on either one sees a complete
        // press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Waits 300 ms for whatever the key triggered to run.
        AppDriver.runUntil(() -> false, 300);
    }

    @Test
    public void dvrSectionOpensTheRecordedEpisodesOfASeries() {
        TvMainActivity tv = openDvr();
        List<String> dvr = texts(tv);
        // Passing the text list as the message shows the screen's contents if the check fails.
        assertTrue(dvr.toString(), dvr.containsAll(List.of("Recorded", "City Desk", "Evening Bulletin", "Sports Tonight")));
        // Scrolls first so the recorded row's City Desk card is visible and is the first match for
        // the click below.
        scrollToCityDesk(tv);
        click(tv, "City Desk", false);
        // "Night Market" is an episode title; seeing it means the episode list has loaded.
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("Night Market"), 15000));
        assertTrue(current(tv) instanceof RecordedDetailsFragment);
        List<String> details = texts(tv);
        assertTrue(details.toString(), details.containsAll(List.of("City Desk: Recorded Episodes", "2 hours recorded", "Harbor Bridge",
                "Stop Recording", "Options", "Delete All", "Manage Recording")));
        // "Tide Tables" only appears among scheduled episodes (see the scheduled test), so the
        // recorded details leave it out.
        assertFalse(details.contains("Tide Tables"));
        // The series is being recorded: the record key only says so.
        press(tv, KeyEvent.KEYCODE_MEDIA_RECORD);
        // With the series already recording, the record key gives only this toast and opens no
        // options.
        assertEquals("This program is already being recorded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordingOutsideASeriesOpensItsOwnDetails() {
        TvMainActivity tv = openDvr();
        // A second lone recording, on now.
        long now = System.currentTimeMillis() / 1000;
        // Fetches the schedule for the next hour and records each airing named Harbor Cup Live,
        // waiting for the server's answer each time.
        for (com.symerex.client.rest.data.ProgramData program : AppManager.appComponent.getScheduleHelper()
                .getSchedule(now, now + 3600, null).toBlocking().value().programs) {
            if ("Harbor Cup Live".equals(program.name)) {
                com.symerex.client.connect.core.recording.RecordingManager.instance.record(program.id, false).toBlocking().value();
            }
        }
        // Evening Bulletin is a lone recording, not part of a series.
        click(tv, "Evening Bulletin", false);
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("Evening Bulletin: Recorded Episodes"), 15000));
        assertTrue(current(tv) instanceof RecordedDetailsFragment);
        List<String> details = texts(tv);
        // Only that recording: neither the series' episodes nor another lone one.
        assertTrue(details.toString(), details.contains("Evening Bulletin") && !details.contains("Harbor Bridge"));
        // Exactly one item, so the Harbor Cup Live recording just made is not grouped in with it.
        assertEquals(1, ((RecordedDetailsFragment) current(tv)).adapter.size());
    }

    @Test
    public void scheduledEpisodesStopTheSeriesAndShowTheEmptyState() throws Exception {
        TvMainActivity tv = openDvr();
        // last=true opens the City Desk card in the scheduled row rather than the one in the
        // recorded row.
        click(tv, "City Desk", true);
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("Tide Tables"), 15000));
        assertTrue(current(tv) instanceof ScheduledDetailsFragment);
        // The scheduled details have no Delete All action.
        assertFalse(texts(tv).contains("Delete All"));
        click(tv, "Stop Recording", false);
        // Stopping the series clears its scheduled episodes, which leaves the empty-state text.
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("No scheduled episodes of City Desk."), 15000));
        // The scheduled episode is also gone from the server's recordings.
        assertFalse(StandInApp.server.recordingNames().contains("Tide Tables"));
        // With the series stopped, the screen offers Record Series again.
        assertTrue(texts(tv).contains("Record Series"));
    }

    @Test
    public void recordAnEpisodeExtendItAfterConfirmingThenStopItKeepingWhatItRecorded() throws Exception {
        TvMainActivity tv = openDvr();
        scrollToCityDesk(tv);
        click(tv, "City Desk", false);
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("Stop Recording"), 15000));
        // Stops the series first; otherwise the record key would only show the "already being
        // recorded" toast.
        click(tv, "Stop Recording", false);
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("Record Series"), 15000));
        // No series recording now: the record key offers the options of the airing on now.
        press(tv, KeyEvent.KEYCODE_MEDIA_RECORD);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof RecordOptionsFragment, 5000));
        // Extend Recording is not offered until a recording exists.
        assertFalse(texts(tv).contains("Extend Recording"));
        click(tv, "Record Episode", false);
        // Recording the episode leads back to recorded details with a plain "Stop" action.
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof RecordedDetailsFragment && texts(tv).contains("Stop"), 15000));
        assertTrue(StandInApp.server.recordingNames().contains("City Desk"));
        // Pressing the record key again during the recording now offers to extend it.
        press(tv, KeyEvent.KEYCODE_MEDIA_RECORD);
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("Extend Recording"), 5000));
        click(tv, "Extend Recording", false);
        assertTrue(texts(tv).toString(), texts(tv).contains("Record 15 more minutes after this program ends?"));
        // The extension is requested only after this confirmation.
        click(tv, "Yes", false);
        // Polls the server's request log for a path ending in /extend.
        assertTrue(AppDriver.runUntil(() -> StandInApp.server.requests().stream().anyMatch(r -> r.endsWith("/extend")), 10000));
        // Back on the details, Stop ends it now and keeps what it has recorded.
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof RecordedDetailsFragment && texts(tv).contains("Stop"), 5000));
        click(tv, "Stop", false);
        assertTrue(AppDriver.runUntil(() -> StandInApp.server.requests().stream().anyMatch(r -> r.endsWith("/stop")), 10000));
        // Stopping keeps the recording on the server under its program name.
        assertTrue(StandInApp.server.recordingNames().contains("City Desk"));
    }

    @Test
    public void withoutARecordingPlanTheQuotaAlertLeadsToTheNeedDvrAlert() {
        TvMainActivity tv = openDvr();
        // The quota is set after the DVR has loaded, so only the record request that follows meets
        // it.
        StandInApp.server.setRecordingQuota("zero");
        click(tv, "Sports Tonight", false);
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("Record Series"), 15000));
        click(tv, "Record Series", false);
        // Matches against the joined text, because the quota line sits inside a longer string;
        // list contains needs an exact element.
        assertTrue(AppDriver.runUntil(() -> texts(tv).toString().contains("You have 0 hours of recording time left"), 10000));
        click(tv, "Record Anyway", false);
        // Choosing Record Anyway with no quota leads on to the DVR-plan alert.
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("You Need a DVR to Record"), 10000));
        assertTrue(texts(tv).contains("Add a DVR plan to your account to record programs."));
    }

    @Test
    public void seriesOptionsOkSavesAndCancelLeavesThem() {
        TvMainActivity tv = openDvr();
        scrollToCityDesk(tv);
        click(tv, "City Desk", false);
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("Options"), 15000));
        click(tv, "Options", false);
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("All Episodes"), 10000));
        // These are the defaults: all episodes, any channel, no extra time.
        assertTrue(texts(tv).containsAll(List.of("Series Recording: City Desk", "Any Channel", "0 minutes")));
        click(tv, "All Episodes", false);
        click(tv, "0 minutes", false);
        // Each "+" adds 15 minutes, so two presses take 0 to 30, the value checked below.
        click(tv, "+", false);
        click(tv, "+", false);
        click(tv, "Save", false);
        // Picking City News saves the channel id ch-101, as the assertion below shows.
        click(tv, "Any Channel", false);
        click(tv, "City News", false);
        assertTrue(texts(tv).containsAll(List.of("New Episodes Only", "City News", "30 minutes")));
        click(tv, "OK", false);
        // The save is asynchronous, so this polls the server until the new extra time shows up
        // before reading the other fields.
        assertTrue(AppDriver.runUntil(() -> StandInApp.server.seriesOptions("ser-desk").getAsJsonObject("settings").get("extra_time_minutes").getAsInt() == 30, 10000));
        JsonObject saved = StandInApp.server.seriesOptions("ser-desk").getAsJsonObject("settings");
        // "New Episodes Only" is saved as "new".
        assertEquals("new", saved.get("episodes").getAsString());
        assertEquals("ch-101", saved.get("channel_id").getAsString());
        // Cancel leaves the saved options as they are.
        click(tv, "Options", false);
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("New Episodes Only"), 10000));
        click(tv, "New Episodes Only", false);
        // Cancel sends nothing, so the episode choice stays "new" on the server even though it was
        // changed on screen.
        click(tv, "Cancel", false);
        assertEquals("new", StandInApp.server.seriesOptions("ser-desk").getAsJsonObject("settings").get("episodes").getAsString());
    }

    @Test
    public void anyOtherFailureShowsTheNetworkDialogWithRetryAndItsCode() {
        TvMainActivity tv = openDvr();
        click(tv, "Sports Tonight", false);
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("Record Series"), 15000));
        // The server is stopped after the details have loaded, so only the record request fails.
        StandInApp.server.stop();
        click(tv, "Record Series", false);
        assertTrue(AppDriver.runUntil(() -> texts(tv).contains("Try again"), 10000));
        // The dialog shows the message with its code, and the Try again action checked above.
        assertTrue(texts(tv).toString(), texts(tv).containsAll(List.of("Service unavailable", "NET-1")));
    }

    @Test
    public void seriesAndDeviceRecordingErrorsGiveTheirAlerts() {
        // Only the shell is launched here, so controller stays null and closeTv does nothing.
        Activity activity = AppDriver.launch(null);
        AppDriver.awaitStartup(30000);
        // Loads the channel list so the dialogs can turn channel ids into channel names.
        AppManager.getModels().channels().loader.load();
        app.util.dictionary.ClientDictionary dictionary = app.util.dictionary.ClientDictionary.getInstance();
        // Each ErrorDialog is built with null for its two middle arguments and shows its alert
        // through handleError; codes 0, 1 and 3 each produce a different message.
        new app.recording.actions.ErrorDialog(new com.symerex.client.connect.core.recording.RecordingException(0, "City Desk",
                List.of("ch-101"), List.of("ch-102", "ch-999")), null, null, dictionary).handleError();
        assertTrue(AppDriver.runUntil(() -> texts(activity).contains("The series could not be recorded on Harbor Sports."), 5000));
        new app.recording.actions.ErrorDialog(new com.symerex.client.connect.core.recording.RecordingException(1, "City Desk",
                List.of(), List.of("ch-102")), null, null, dictionary).handleError();
        assertTrue(AppDriver.runUntil(() -> texts(activity).contains("City Desk could not be recorded."), 5000));
        new app.recording.actions.ErrorDialog(new com.symerex.client.connect.core.recording.RecordingException(3, null,
                null, null), null, null, dictionary).handleError();
        assertTrue(AppDriver.runUntil(() -> texts(activity).contains("Recordings can only be set from your primary device."), 5000));
    }
}
