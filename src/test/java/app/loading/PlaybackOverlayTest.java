/*
 * Robolectric tests for a television configuration that drive the TV activity with remote key
 * events and view clicks. After each step they poll the main looper through AppDriver.runUntil or
 * TvPlaybackTest.await until the player session, the navigator's current fragment or the on-screen
 * texts reach the expected state. Most tests follow one path: open a deep link or the home screen,
 * wait until the named content plays and the loading fragment hides, open the playback overlay
 * with CENTER (or DPAD_RIGHT, or a long CENTER press for the options screen), then act on its
 * buttons. session(), playing(), press() and the other static imports come from TvPlaybackTest,
 * and the private helpers here find fragments, clickable rows, PIN keys and option texts. Each
 * action is followed by a wait because fragments and the player change state in queued looper
 * tasks, not during the call that triggers them.
 */
package app.loading;

import static app.loading.TvPlaybackTest.navigator;
import static app.loading.TvPlaybackTest.open;
import static app.loading.TvPlaybackTest.playing;
import static app.loading.TvPlaybackTest.press;
import static app.loading.TvPlaybackTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.playback.policy.PlaybackClock;
import app.playback.resume.TvControllerFragment;
import app.player.timeshift.PlaybackSession;
import app.tv.ui.fragment.BaseTvFragment;

/**
 * The playback overlay on the remote's keys, its options, start over and the quick
 * channel info, while content plays on TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class PlaybackOverlayTest {

    /**
     * Reads the navigator's mCurrentFragment on every call, so a lambda polled by runUntil sees
     * the fragment showing now rather than one captured before the wait started.
     */
    private static BaseTvFragment current(TvMainActivity tv) {
        return navigator(tv).mCurrentFragment;
    }

    /**
     * Common start for live tests: waits up to 20 s for the named channel to play with the loading
     * fragment hidden, then up to 6 s for the start-over snack bar to go, so later key presses
     * reach the player and not the hint.
     */
    private static TvMainActivity watchLive(String deepLink, String name) {
        TvMainActivity tv = open(deepLink);
        // Both conditions are checked together because playback can already count as playing while
        // the loading screen still covers it.
        TvPlaybackTest.await(tv, () -> playing(name) && navigator(tv).mLoadingFragment.isHidden(), 20000);
        // City Desk, on air on City News, can start over: the hint shows and goes by itself (3 s).
        assertTrue(AppDriver.runUntil(() -> tv.findViewById(R.id.tv_snack_bar).getVisibility() == View.GONE, 6000));
        return tv;
    }

    /**
     * CENTER on live opens the overlay, which refuses fast forward with a toast and lets
     * PLAY_PAUSE toggle between PAUSED and PLAYING; resuming also takes the overlay down.
     */
    @Test
    public void centerOpensTheOverlayWherePlayPauseWorksAndFastForwardOnLiveIsRefused() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        // The list of screen texts is the failure message, so a failed check shows what was on
        // screen instead of "Info".
        assertTrue(AppDriver.screenTexts(tv).toString(), AppDriver.screenTexts(tv).contains("Info"));
        press(tv, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // On a live channel fast forward does not seek, so the refusal toast is the only visible
        // effect to check.
        assertEquals(tv.getString(R.string.playback_control_ff_not_allowed_msg), ShadowToast.getTextOfLatestToast());
        press(tv, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(AppDriver.runUntil(() -> session().playbackModel.state == State.PAUSED, 5000));
        // Live: the overlay's clock shows the time of day.
        android.widget.TextView clock = tv.findViewById(R.id.live_playback_clock_view);
        // The pattern takes a one- or two-digit hour, two minute digits and AM or PM: "9:05 PM"
        // and "12:30 AM" match, and a 24-hour "21:05" does not.
        assertTrue(clock.getVisibility() == View.VISIBLE && clock.getText().toString().matches("\\d{1,2}:\\d{2} [AP]M"));
        press(tv, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Resuming must both set PLAYING and hide the overlay; the wait fails if either has not
        // happened within 5 s.
        assertTrue(AppDriver.runUntil(() -> session().playbackModel.state == State.PLAYING
                && !(current(tv) instanceof PlaybackOverlayFragment), 5000));
    }

    @Test
    public void fastForwardStepsAMovieTwelveSecondsAndTheMoviePlaysOnFromThere() {
        TvMainActivity tv = open(null);
        // The recent-row index and the title are passed together, so playRecent can check that the
        // expected movie started.
        TvPlaybackTest.playRecent(tv, 2, "The Lighthouse Keeper");
        press(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        PlaybackOverlayFragment overlay = (PlaybackOverlayFragment) current(tv);
        // The seek bar's progress is in milliseconds, which is why a single fast-forward press
        // must add exactly 12000 to it.
        int before = overlay.seekBar.getProgress();
        press(tv, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(before + 12000, overlay.seekBar.getProgress());
        // CENTER closes the overlay and the player goes on from the chosen point.
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> session().playbackModel.state == State.PLAYING, 5000));
        // The division puts the bar's milliseconds on the player position's scale, less 2 for
        // slack: with before = 30000 the bound is (30000 + 12000) / 1000 - 2 = 40.
        assertTrue(String.valueOf(session().player.getCurrentPosition()), session().player.getCurrentPosition() >= (before + 12000) / 1000 - 2);
    }

    @Test
    public void liveButtonReturnsAPausedChannelToTheLivePoint() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000);
        press(tv, KeyEvent.KEYCODE_MEDIA_PAUSE);
        // Server time in seconds, read at the moment of pausing; after Live is pressed the
        // position must again lie within 30 of it.
        long now = com.symerex.client.util.ServerClock.getInstance().getCurrentTime() / 1000L;
        PlaybackOverlayFragment overlay = (PlaybackOverlayFragment) current(tv);
        assertTrue(AppDriver.runUntil(() -> session().playbackModel.state == State.PAUSED, 5000));
        // Just after pausing, the channel is still at the live point, so the Live button has to
        // stay hidden.
        assertEquals(View.GONE, overlay.livePlaybackButton.getVisibility());
        // Once the paused channel is more than 5 s behind live, the Live button shows.
        assertTrue(AppDriver.runUntil(() -> overlay.livePlaybackButton.getVisibility() == View.VISIBLE, 15000));
        // The bar's end has gone on with the live point, past the paused thumb.
        assertTrue(AppDriver.runUntil(() -> overlay.seekBar.getEndRange() - overlay.seekBar.getProgress() >= 5000, 2000));
        overlay.livePlaybackButton.performClick();
        assertTrue(AppDriver.runUntil(() -> playing("City News"), 10000));
        // The 30 s tolerance covers the seconds spent waiting for the Live button before it was
        // clicked.
        assertTrue(Math.abs(PlaybackClock.getCurrentPosition(session()) - now) < 30);
    }

    /** Whether the session plays City Desk (on air on City News) from its start, as start over does. */
    private static boolean startedOver() {
        // A null session gives false instead of throwing, so this check can be polled while
        // sessions are being switched; true needs PLAYING, RECORDING media type and a position
        // within 30 of recording_start_time.
        PlaybackSession session = session();
        return session != null && session.playbackModel.state == State.PLAYING && session.sessionModel.mediaType == MediaConstants.MEDIA_TYPE.RECORDING
                && Math.abs(PlaybackClock.getCurrentPosition(session) - session.sessionModel.getRecording().recording_start_time) < 30;
    }

    /**
     * The start-over hint appears on a program that can start over, and its button both hides the
     * hint and starts the program from its beginning.
     */
    @Test
    public void startOverHintShowsOnAProgramThatCanStartOverAndItsButtonStartsItOver() {
        TvMainActivity tv = open("amarillotv://app/action/play/live");
        View snackBar = tv.findViewById(R.id.tv_snack_bar);
        // Unlike watchLive, this waits for the snack bar to be visible, since the hint disappears
        // by itself after a few seconds.
        TvPlaybackTest.await(tv, () -> playing("City News") && snackBar.getVisibility() == View.VISIBLE, 15000);
        assertTrue(AppDriver.screenTexts(tv).toString(), AppDriver.screenTexts(tv).contains(tv.getString(R.string.start_over_hint)));
        tv.findViewById(R.id.snack_bar_button).performClick();
        // The snack bar must be gone as soon as the click returns, so this is checked without
        // waiting.
        assertEquals(View.GONE, snackBar.getVisibility());
        TvPlaybackTest.await(tv, PlaybackOverlayTest::startedOver, 15000);
        // After start over, the session's content is the program rather than the channel it airs
        // on.
        assertEquals("City Desk", session().getContentData().name);
    }

    /**
     * Casts the view found by id inside the row to a TextView; the call throws if the row has no
     * view with that id.
     */
    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view with a click listener, the given view before
     * its children, or null when none has one; option rows can carry their listener on an inner
     * child rather than on the row itself.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A long CENTER press: the options screen, once its rows show. */
    private static PlaybackOptionsOverlayFragment longCenter(TvMainActivity tv) {
        // One synthetic event, with down time equal to event time, repeat count 1 and
        // FLAG_LONG_PRESS, stands for a held CENTER key, so no real hold has to be timed.
        long now = android.os.SystemClock.uptimeMillis();
        tv.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        // A one-element array lets the polled lambda hand back the fragment it found, since a
        // lambda may only capture effectively final locals.
        PlaybackOptionsOverlayFragment[] options = {null};
        // Each && stops at the first false, so every null check guards the next call; the rows
        // must also be laid out (child count above zero) before the tests read them.
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOptionsOverlayFragment
                && (options[0] = (PlaybackOptionsOverlayFragment) current(tv)).optionsFragment != null
                && options[0].optionsFragment.getVerticalGridView() != null
                && options[0].optionsFragment.getVerticalGridView().getChildCount() > 0, 5000));
        return options[0];
    }

    /**
     * A long CENTER press on live lists an option row for the program on air, and clicking that
     * row starts the program over.
     */
    @Test
    public void optionRowsOfALongCenterPressPlayTheChosenOption() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        PlaybackOptionsOverlayFragment[] options = {longCenter(tv)};
        // One row: City Desk, on air: live with the minutes left, its progress, no rating, no lock.
        assertEquals(1, options[0].optionsFragment.rowsAdapter.size());
        View row = options[0].optionsFragment.getVerticalGridView().getChildAt(0);
        com.symerex.client.rest.data.ProgramData desk = session().sessionModel.startOverOptions.options.get(0).program;
        // Minutes left are the remaining seconds divided by 60 and truncated: 1530 s left gives
        // 25. The subtitle check then accepts 25 or 26, because the screen and this check can each
        // round to a different minute.
        long left = (desk.end_time - app.env.ApiEnvironment.now()) / 60;
        assertEquals("Watch live", text(row, R.id.playback_option_title));
        assertTrue(text(row, R.id.playback_option_subtitle).matches("(" + left + "|" + (left + 1) + ") min left"));
        assertEquals("NR", text(row, R.id.rating_indicator));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.playback_option_in_home).getVisibility());
        android.widget.ProgressBar progress = row.findViewById(R.id.playback_option_progressbar);
        // The progress must be above zero because the program is already on air when the options
        // open.
        assertTrue(progress.getVisibility() == View.VISIBLE && progress.getMax() == 3600 && progress.getProgress() > 0);
        // Clicking the live row has the same result as the start-over button, so the same
        // startedOver check is polled.
        clickable(options[0].optionsFragment.getVerticalGridView().getChildAt(0)).performClick();
        TvPlaybackTest.await(tv, PlaybackOverlayTest::startedOver, 15000);
    }

    /**
     * Catch-up and recording rows show their expiry dates and play on click; a recording close to
     * deletion has its expiry marked.
     */
    @Test
    public void catchUpAndRecordingOptionsShowTheirExpiryTheSoonExpiringRecordingMarkedAndPlayOnClick() {
        // The Long Valley, on air on Valley Movies, stays to watch for a day after it ends.
        TvPlaybackTest.signIn();
        com.symerex.client.connect.mobile.StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        android.app.Activity shell = AppDriver.launch("amarillotv://app/action/play/channel/ch-103");
        AppDriver.awaitStartup(30000);
        // The launched shell starts TvMainActivity through an intent; that intent is read from its
        // shadow and used to build the TV activity under a controller, which the test needs later
        // to deliver a new intent.
        org.robolectric.android.controller.ActivityController<TvMainActivity> screen = org.robolectric.Robolectric.buildActivity(
                TvMainActivity.class, org.robolectric.Shadows.shadowOf(shell).getNextStartedActivity()).setup();
        TvMainActivity tv = screen.get();
        TvPlaybackTest.await(tv, () -> playing("Valley Movies") && navigator(tv).mLoadingFragment.isHidden(), 20000);
        // The result of this wait is not asserted, unlike in watchLive.
        AppDriver.runUntil(() -> tv.findViewById(R.id.tv_snack_bar).getVisibility() == View.GONE, 6000);
        View row = longCenter(tv).optionsFragment.getVerticalGridView().getChildAt(0);
        long end = session().sessionModel.startOverOptions.options.get(0).program.end_time;
        assertEquals("Watch from the beginning", text(row, R.id.playback_option_title));
        // Expiry is end_time plus 86400 seconds (one day), times 1000 because Date takes
        // milliseconds: an end_time of 1000 gives Date(87400000).
        assertEquals("Expires " + app.util.DateFormats.formatDate(new java.util.Date((end + 86400) * 1000)), text(row, R.id.playback_option_subtitle));
        clickable(row).performClick();
        TvPlaybackTest.await(tv, () -> playing("The Long Valley") && session().sessionModel.mediaType == MediaConstants.MEDIA_TYPE.RECORDING, 15000);
        // Evening Bulletin, recorded on City News, is deleted in 40 hours: its expiry is marked.
        screen.pause().newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("amarillotv://app/action/play/recording/rec-301"))).resume();
        TvPlaybackTest.await(tv, () -> playing("Evening Bulletin") && navigator(tv).mLoadingFragment.isHidden(), 20000);
        View recording = longCenter(tv).optionsFragment.getVerticalGridView().getChildAt(0);
        assertEquals("Recorded on City News", text(recording, R.id.playback_option_title));
        android.widget.TextView expiry = recording.findViewById(R.id.playback_option_subtitle);
        long expires = session().sessionModel.getRecording().expiry_time;
        // expiry_time is in seconds and is scaled to milliseconds for Date, like end_time above.
        assertEquals("Expires " + app.util.DateFormats.formatDate(new java.util.Date(expires * 1000)), expiry.getText().toString());
        // A TRUE tag on the subtitle is what marks this expiry as close.
        assertEquals(Boolean.TRUE, expiry.getTag());
        // The option that plays already: the options close and it plays on.
        clickable(recording).performClick();
        // Clicking the option that is already playing only closes the options screen; both
        // conditions are polled together.
        TvPlaybackTest.await(tv, () -> playing("Evening Bulletin") && !(current(tv) instanceof PlaybackOptionsOverlayFragment), 15000);
    }

    @Test
    public void restartOnAProgramOutsideTheTimeshiftWindowShowsStartOverExpired() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        // CHANNEL_UP from City News moves to Harbor Sports, which the next wait confirms.
        press(tv, KeyEvent.KEYCODE_CHANNEL_UP);
        // Harbor Sports keeps no timeshift: its game, on for half an hour, can no longer start over.
        assertTrue(AppDriver.runUntil(() -> playing("Harbor Sports"), 15000));
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        ((PlaybackOverlayFragment) current(tv)).restartButton.performClick();
        // Restart on a program past its timeshift window shows the start-over-expired screen,
        // looked up by its title text.
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains(tv.getString(R.string.startover_expired_title)), 5000));
    }

    @Test
    public void channelUpShowsTheQuickChannelInfoThatClosesItselfAfterFiveSeconds() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        // The two-argument constructor sends only a DOWN event, and that is enough to bring up the
        // quick channel info.
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        // The info gets 3 s to appear and then up to 8 s to close by itself, which brackets its
        // five-second display.
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains("102 Harbor Sports"), 3000));
        assertTrue(AppDriver.runUntil(() -> !AppDriver.screenTexts(tv).contains("102 Harbor Sports"), 8000));
        // The navigation host's child fragment manager is passed only when the host is a Fragment;
        // otherwise null goes to isInfoShowing.
        assertFalse(app.client.connect.platform.tv.channel.quick.QuickChannelHelper.isInfoShowing(
                navigator(tv).mNavigationHost instanceof androidx.fragment.app.Fragment
                        ? ((androidx.fragment.app.Fragment) navigator(tv).mNavigationHost).getChildFragmentManager() : null));
    }

    @Test
    public void recordOnTheOverlayOffersTheRecordOptionsOfTheProgramOnAirAndRecordsIt() throws Exception {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        PlaybackOverlayFragment overlay = (PlaybackOverlayFragment) current(tv);
        // City Desk, on air, can be recorded and is not yet.
        assertTrue(AppDriver.runUntil(() -> overlay.recordButton.getVisibility() == View.VISIBLE, 5000));
        assertFalse(overlay.recordButton.isSelected());
        overlay.recordButton.performClick();
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof app.recording.ui.RecordOptionsFragment, 5000));
        tv.findViewById(R.id.record_episode_button).performClick();
        // The lambda cannot throw the checked IOException, so a failed server query counts as "not
        // recorded yet" and the polling goes on.
        assertTrue(AppDriver.runUntil(() -> {
            try {
                return com.symerex.client.connect.mobile.StandInApp.server.recordingNames().contains("City Desk");
            } catch (java.io.IOException e) {
                return false;
            }
        }, 10000));
        // Once the app has reloaded the recordings, the RECORD key on what is being recorded says so.
        assertTrue(AppDriver.runUntil(() -> com.symerex.client.connect.core.recording.RecordingUtils.INSTANCE
                .getRecordingForProgram(session().sessionModel.getCurrentProgram().id) != null, 5000));
        press(tv, KeyEvent.KEYCODE_MEDIA_RECORD);
        assertTrue(AppDriver.runUntil(() -> tv.getString(R.string.program_is_already_being_recorded)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void holdingFastForwardOnAMovieMakesTheStepsGrow() {
        TvMainActivity tv = open(null);
        TvPlaybackTest.playRecent(tv, 2, "The Lighthouse Keeper");
        press(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        PlaybackOverlayFragment overlay = (PlaybackOverlayFragment) current(tv);
        int before = overlay.seekBar.getProgress();
        long now = android.os.SystemClock.uptimeMillis();
        // A first DOWN event with repeat 0 and a second with repeat 1 make the key count as held,
        // so the player keeps stepping on its own.
        tv.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 0));
        tv.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 1));
        // While the key is held the bar moves in steps of 12 s, and after ten of them in steps of 24 s.
        int[] steps = new int[2];
        // Runs one main-looper task at a time, at most 500 tasks, and measures how far the bar
        // moved during each one; it stops at the first 24 s step. Tasks unrelated to seeking move
        // the bar 0 and are not counted.
        for (int i = 0; i < 500 && steps[1] == 0; i++) {
            int progress = overlay.seekBar.getProgress();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            int step = overlay.seekBar.getProgress() - progress;
            steps[0] += step == 12000 ? 1 : 0;
            steps[1] += step == 24000 ? 1 : 0;
        }
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        assertEquals(10, steps[0]);
        assertEquals(1, steps[1]);
        // The total includes the step taken on the first DOWN event, before the loop began
        // measuring: 11 × 12000 + 24000, so from 0 the bar ends at 156000.
        assertEquals(before + 11 * 12000 + 24000, overlay.seekBar.getProgress());
    }

    /** Info on the overlay (the movie's, or the program on air's details). */
    private static void info(TvMainActivity tv) {
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        ((PlaybackOverlayFragment) current(tv)).infoButton.performClick();
    }

    @Test
    public void infoOpensTheDetailsOfTheMovieAndOfTheProgramOnAirOfAChannel() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        // A channel's Info shows the program on air: City Desk, an episode of its series.
        info(tv);
        TvPlaybackTest.await(tv, () -> current(tv) instanceof app.ui.shows.DetailsSeriesEpisodeFragment
                && AppDriver.screenTexts(tv).contains("City Desk"), 10000);
        ((TvControllerFragment) tv.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .handleDeepLink(android.net.Uri.parse("amarillotv://app/action/play/vod/vod-203"));
        TvPlaybackTest.await(tv, () -> playing("Midnight Harbor") && navigator(tv).mLoadingFragment.isHidden(), 20000);
        info(tv);
        // The movie's details screen is recognized by its synopsis text.
        TvPlaybackTest.await(tv, () -> current(tv) instanceof app.browse.movies.MovieDetailsFragment
                && AppDriver.screenTexts(tv).contains("A harbour pilot is drawn into a smuggling ring on the night shift."), 10000);
    }

    @Test
    public void aSeekOnPinRatedContentAsksForThePinAndOnlyTheRightOnePlaysOn() {
        // Sam's profile has parental controls on (PIN 1234); Midnight Harbor is rated R, a PIN rating.
        com.symerex.client.connect.mobile.StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        // Starts the app through TvDriver, opens settings, selects a profile that has parental
        // controls on and waits for the main menu before playing.
        TvMainActivity tv = app.playback.resume.TvDriver.start();
        app.playback.resume.TvDriver.openSettings(tv);
        app.playback.resume.TvDriver.await(tv, app.ui.legal.SettingsMenuFragment.class);
        AppDriver.find(tv.findViewById(R.id.profile_menu_fragment_container), "Sam").performClick();
        app.playback.resume.TvDriver.await(tv, app.tv.ui.fragment.MainMenuFragment.class);
        ((TvControllerFragment) tv.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .handleDeepLink(android.net.Uri.parse("amarillotv://app/action/play/vod/vod-203"));
        TvPlaybackTest.await(tv, () -> playing("Midnight Harbor") && navigator(tv).mLoadingFragment.isHidden(), 20000);
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        // Restart: a seek to its start.
        ((PlaybackOverlayFragment) current(tv)).restartButton.performClick();
        // A seek on PIN-rated content pauses playback and shows the PIN challenge; both states are
        // polled together.
        TvPlaybackTest.await(tv, () -> current(tv) instanceof app.ui.pin.PinChallengeFragment
                && session().playbackModel.state == State.PAUSED, 5000);
        typePin(tv, "1111");
        // A condition that is never true makes runUntil run the looper for the full second, giving
        // the wrong PIN time to be processed before the next check.
        AppDriver.runUntil(() -> false, 1000);
        // After a wrong PIN the challenge stays and playback stays paused.
        assertTrue(current(tv) instanceof app.ui.pin.PinChallengeFragment && session().playbackModel.state == State.PAUSED);
        typePin(tv, "1234");
        TvPlaybackTest.await(tv, () -> !(current(tv) instanceof app.ui.pin.PinChallengeFragment) && playing("Midnight Harbor"), 5000);
        // The movie plays on with nothing over it.
        AppDriver.runUntil(() -> false, 1000);
        // A hidden current fragment means nothing covers the playing movie; the screen texts serve
        // as the failure message.
        assertTrue(AppDriver.screenTexts(tv).toString(), current(tv).isHidden());
    }

    /**
     * digit - '0' turns each character into an index into keys, which are ordered 0 to 9: '7' -
     * '0' = 7 selects pin_key_7. The looper then runs for 300 ms so the entry is handled before
     * the caller checks anything.
     */
    private static void typePin(TvMainActivity tv, String pin) {
        int[] keys = {R.id.pin_key_0, R.id.pin_key_1, R.id.pin_key_2, R.id.pin_key_3, R.id.pin_key_4,
                R.id.pin_key_5, R.id.pin_key_6, R.id.pin_key_7, R.id.pin_key_8, R.id.pin_key_9};
        for (char digit : pin.toCharArray()) {
            current(tv).getView().findViewById(keys[digit - '0']).performClick();
        }
        AppDriver.runUntil(() -> false, 300);
    }

    /** Opens the movie's tile on the movies grid and plays it from there. */
    private static void playFromGrid(TvMainActivity tv, String name) {
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains(name), 15000));
        View card = AppDriver.find(tv.getWindow().getDecorView(), name);
        // Walks up from the title text to the card that holds it, because focus and clicks belong
        // to the card.
        while (!(card instanceof com.symerex.client.connect.tv.presenters.DraweeCardView)) {
            card = (View) card.getParent();
        }
        card.requestFocus();
        // Running the looper lets the focus change settle before the click.
        AppDriver.runUntil(() -> false, 300);
        card.performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains("Play"), 3000));
        AppDriver.find(tv.getWindow().getDecorView(), "Play").performClick();
        TvPlaybackTest.await(tv, () -> playing(name) && navigator(tv).mLoadingFragment.isHidden(), 20000);
    }

    /**
     * This qualifier sets a large television screen for this test only, in place of the
     * class-level configuration.
     */
    @Test
    @Config(qualifiers = "w1920dp-h1080dp-television")
    public void moviesWithAdsOrNoFastForwardRefuseItAndSeekOverTheirDuration() {
        TvMainActivity tv = open(null);
        tv.findViewById(R.id.tv_movie_menu_tab).performClick();
        // Paper Planes plays with inserted ads (DAI): no fast forward.
        playFromGrid(tv, "Paper Planes");
        press(tv, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(tv.getString(R.string.playback_control_ff_not_allowed_msg), ShadowToast.getTextOfLatestToast());
        press(tv, KeyEvent.KEYCODE_BACK);
        // The expected expiry is already in milliseconds, so it goes to Date without scaling.
        assertOptionsExpire(tv, 1799366400000L, "PG");
        press(tv, KeyEvent.KEYCODE_BACK);
        press(tv, KeyEvent.KEYCODE_BACK);
        tv.findViewById(R.id.tv_movie_menu_tab).performClick();
        playFromGrid(tv, "Northern Rivers");
        // The toast is reset so the next assertion reads a toast from this movie and not from
        // Paper Planes.
        ShadowToast.reset();
        // Its playback restrictions hold NO_FF; a movie can't rewind either (only recordings can).
        press(tv, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(tv.getString(R.string.playback_control_ff_not_allowed_msg), ShadowToast.getTextOfLatestToast());
        PlaybackOverlayFragment overlay = (PlaybackOverlayFragment) current(tv);
        press(tv, KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(tv.getString(R.string.playback_control_rw_not_allowed_msg), ShadowToast.getTextOfLatestToast());
        // The bar spans the movie's duration in milliseconds: 3000 s × 1000 = 3000000.
        assertEquals(3000 * 1000, overlay.seekBar.getEndRange());
        press(tv, KeyEvent.KEYCODE_BACK);
        assertOptionsExpire(tv, 1798761600000L, "PG");
    }

    /** Its options (a long CENTER press): the on-demand row with the movie's own expiry date and rating. */
    private static void assertOptionsExpire(TvMainActivity tv, long expiresMs, String rating) {
        long now = android.os.SystemClock.uptimeMillis();
        tv.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains("On Demand"), 5000));
        assertTrue(AppDriver.screenTexts(tv).contains("Expires " + app.util.DateFormats.formatDate(new java.util.Date(expiresMs))));
        assertEquals(rating, ((android.widget.TextView) tv.findViewById(R.id.rating_indicator)).getText().toString());
    }

    @Test
    public void audioOptionsListTheStreamsTracksAndPlayTheChosenOneAndTurnCaptionsOnAndOff() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        ((PlaybackOverlayFragment) current(tv)).audioButton.performClick();
        // The stream's two audio tracks (English playing) and its captions (off).
        String off = tv.getString(R.string.cc_off_text);
        String on = tv.getString(R.string.cc_on_text);
        // All four rows must appear within 3 s: the two audio tracks and both caption choices.
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).containsAll(java.util.List.of("English", "Spanish", off, on)), 3000));
        View decor = tv.getWindow().getDecorView();
        assertTrue(AppDriver.find(decor, "English").isSelected() && AppDriver.find(decor, off).isSelected());
        // Focus moving over the rows leaves the check on the selected ones only.
        for (String row : new String[] {"Spanish", "English", on, off}) {
            AppDriver.find(decor, row).setFocusableInTouchMode(true);
            AppDriver.find(decor, row).requestFocus();
        }
        AppDriver.find(decor, "Spanish").requestFocus();
        // checked lists rows in its argument order, so the selected audio and caption rows read
        // "English, Off".
        assertEquals("English, Off", checked(decor, "English", "Spanish", off, on));
        AppDriver.find(decor, "Spanish").performClick();
        // The audio track changes as soon as the click returns, so no wait is needed before
        // reading it.
        assertEquals("es", session().player.playerInstance.getSelectedAudioTrack().id);
        // The looper runs so the list can refresh which row carries its selection.
        AppDriver.runUntil(() -> false, 300);
        assertFalse(AppDriver.find(decor, "English").isSelected());
        assertEquals("Spanish, Off", checked(decor, "English", "Spanish", off, on));
        AppDriver.find(decor, on).performClick();
        assertTrue(session().player.playerInstance.isCaptionsEnabled());
        AppDriver.find(decor, off).performClick();
        assertFalse(session().player.playerInstance.isCaptionsEnabled());
    }

    /** The rows (of the given texts) whose track check shows. */
    private static String checked(View decor, String... rows) {
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (String row : rows) {
            if (((View) AppDriver.find(decor, row).getParent()).findViewById(R.id.checkmark_track).isSelected()) {
                shown.add(row);
            }
        }
        return String.join(", ", shown);
    }

    @Test
    public void audioOptionsListTheTracksOfTheChannelsOwnStream() {
        // Harbor Sports carries English and French audio and no captions (channels.json).
        TvMainActivity tv = watchLive("amarillotv://app/action/play/channel/ch-102", "Harbor Sports");
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        ((PlaybackOverlayFragment) current(tv)).audioButton.performClick();
        assertTrue(AppDriver.screenTexts(tv).toString(), AppDriver.runUntil(() -> AppDriver.screenTexts(tv).containsAll(java.util.List.of("English", "French")), 3000));
        // This stream offers no Spanish track and no captions, so neither row may appear.
        assertFalse(AppDriver.screenTexts(tv).contains("Spanish") || AppDriver.screenTexts(tv).contains(tv.getString(R.string.cc_on_text)));
    }

    @Test
    public void nextEpisodeOnTheOverlayPlaysTheSeasonsFollowingEpisode() {
        // Plays an episode by deep link, then uses the overlay's next-episode button, which must
        // be visible, to start the following episode of its season.
        TvMainActivity tv = open("amarillotv://app/action/play/vod/ep-harbour-201");
        TvPlaybackTest.await(tv, () -> playing("Return") && navigator(tv).mLoadingFragment.isHidden(), 20000);
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        PlaybackOverlayFragment overlay = (PlaybackOverlayFragment) current(tv);
        assertEquals(View.VISIBLE, overlay.nextEpisodeButton.getVisibility());
        overlay.nextEpisodeButton.performClick();
        TvPlaybackTest.await(tv, () -> playing("Salt"), 20000);
    }
}
