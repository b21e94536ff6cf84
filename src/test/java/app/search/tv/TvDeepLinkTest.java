/*
 * Runs the TV app's deep links and voice actions end to end on a television configuration. Each
 * test signs in and launches the app, with or without a starting link. Further links then go
 * either straight to TvControllerFragment.handleDeepLink through open, or through the activity
 * lifecycle as a new ACTION_VIEW intent through send. Results are read from the current fragment,
 * toasts, dialogs, the audio manager and the shared MediaSessionHolder's item, playback state and
 * position. startTv must run first in every test, because send and the deep_link_url case act on
 * the controller it stores, and open treats a null action from handleDeepLink as a refused link.
 */
package app.search.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.playback.policy.MediaSessionHolder;
import app.playback.resume.TvControllerFragment;
import app.tv.ui.fragment.MainMenuFragment;

/** The TV deep links and voice actions (TvControllerFragment.handleDeepLink to TVDeeplinkActionHandler). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvDeepLinkTest {
    /**
     * The controller of the TvMainActivity built by the latest startTv; send and the deep_link_url
     * intent go through it, so it is only valid after startTv in the same test.
     */
    private static ActivityController<TvMainActivity> tvScreen;

    /**
     * The link goes to AppDriver.launch, and TvMainActivity is then built from the intent that the
     * launch activity started next, so the link reaches the TV screen inside that intent.
     */
    private static TvMainActivity startTv(String link) {
        // Set before login and launch so the flag is in place when the app first reads it at
        // startup.
        StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        AppManager.getAppComponent().loginController().login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        Activity shell = AppDriver.launch(link);
        AppDriver.awaitStartup(30000);
        AppManager.getAppComponent().profileManager().setProfileSelected(true);
        // setup() takes the activity through create, start and resume, so its fragments exist
        // before the wait below.
        tvScreen = Robolectric.buildActivity(TvMainActivity.class, shadowOf(shell).getNextStartedActivity()).setup();
        TvMainActivity tv = tvScreen.get();
        // Waits for a current fragment. When a link was given, it also waits for that fragment to
        // be something other than the main menu, so the link has already moved the screen when
        // startTv returns. With a null link the main menu is enough.
        AppDriver.runUntil(() -> TvSearchTest.current(tv) != null && !(TvSearchTest.current(tv) instanceof MainMenuFragment && link != null), 15000);
        return tv;
    }

    private static Object open(TvMainActivity tv, String link) {
        TvControllerFragment shell = (TvControllerFragment) tv.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Object action = shell.handleDeepLink(Uri.parse("amarillotv://app/action" + link));
        // The condition never holds, so the call ends only at its 500 ms timeout, which lets the
        // app act on the link before the caller checks the screen.
        AppDriver.runUntil(() -> false, 500);
        return action;
    }

    /** Android hands a link (a voice command) to the running TV app as a new intent: pause, onNewIntent, resume. */
    private static void send(String link) {
        // Uses the same prefix as open. It depends on tvScreen being set by startTv in the same
        // test.
        tvScreen.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("amarillotv://app/action" + link))).resume();
    }

    /** The name of what the player plays, once it is the expected one (null if it never is). */
    private static String playing(String expected) {
        // Waits up to 10 s for the expected name, then reads the name again, so a wrong item shows
        // its actual name in the caller's assertEquals failure.
        AppDriver.runUntil(() -> MediaSessionHolder.getInstance().getCurrentItem() != null
                && expected.equals(MediaSessionHolder.getInstance().getCurrentItem().content.name), 10000);
        return MediaSessionHolder.getInstance().getCurrentItem() != null ? MediaSessionHolder.getInstance().getCurrentItem().content.name : null;
    }

    /**
     * Returns the fully qualified class name, so the tests can compare screens whose classes are
     * not imported here. It throws NullPointerException when no fragment is current.
     */
    private static String screen(TvMainActivity tv) {
        Object current = TvSearchTest.current(tv);
        return current.getClass().getName();
    }

    @Test
    public void aSearchLinkOpensSearchWithItsQuery() {
        TvMainActivity tv = startTv("amarillotv://app/action/search/city");
        // startTv already waited for the screen to leave the main menu; this also needs at least
        // three result rows before the query is checked.
        assertTrue(AppDriver.runUntil(() -> TvSearchTest.current(tv) instanceof SearchFragment
                && TvSearchTest.rows((SearchFragment) TvSearchTest.current(tv)).size() >= 3, 15000));
        assertEquals("city", ((SearchFragment) TvSearchTest.current(tv)).query);
    }

    @Test
    public void navigateLinksOpenTheirSections() {
        TvMainActivity tv = startTv(null);
        assertNotNull(open(tv, "/navigate/home"));
        assertTrue(TvSearchTest.current(tv) instanceof MainMenuFragment);
        open(tv, "/navigate/movies/all");
        // Each open is followed by a check of the screen it should have shown; the class names are
        // compared as they stand.
        assertEquals("app.browse.movies.BrowseMoviesFragment", screen(tv));
        open(tv, "/navigate/tv");
        assertEquals("app.ui.shows.ShowsFragment2", screen(tv));
        open(tv, "/navigate/guide");
        assertEquals("e.a.a.a.a.guide.FullGuideFragment", screen(tv));
        open(tv, "/navigate/settings");
        assertEquals("app.ui.legal.SettingsMenuFragment", screen(tv));
        open(tv, "/navigate/search");
        assertTrue(TvSearchTest.current(tv) instanceof SearchFragment);
        // An unknown section is refused and the screen stays.
        assertNull(open(tv, "/navigate/weather"));
        assertTrue(TvSearchTest.current(tv) instanceof SearchFragment);
    }

    @Test
    public void aShowLinkOpensTheDetailsOfItsContentInAnyCase() {
        TvMainActivity tv = startTv(null);
        // A non-null action means the link was accepted; the details screen may appear later,
        // hence the wait below.
        assertNotNull(open(tv, "/show/Movie/vod/vod-201"));
        AppDriver.runUntil(() -> !(TvSearchTest.current(tv) instanceof MainMenuFragment), 5000);
        // The movie's details screen is opened for the movie.
        assertTrue(TvSearchTest.current(tv) instanceof app.browse.movies.MovieDetailsFragment);
        // The content id from the link's last segment reaches the details fragment as its "refid"
        // argument.
        assertEquals("vod-201", TvSearchTest.current(tv).getArguments().getString("refid"));
        // A recording link without its id is refused, not thrown.
        assertNull(open(tv, "/show/recording/movie"));
    }

    @Test
    public void watchPlaysTheBestMatchOrSaysNothingWasFound() {
        TvMainActivity tv = startTv(null);
        // A query that matches nothing is still accepted (non-null). The outcome is the toast
        // checked next, not a refusal.
        assertNotNull(open(tv, "/watch?query=nothing%20like%20this"));
        AppDriver.runUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("Nothing was found to play for that request", ShadowToast.getTextOfLatestToast());
        // ref_types=channel limits the match to channels, so the channel "City News" is expected
        // to play.
        open(tv, "/watch?query=City%20News&ref_types=channel");
        assertTrue(AppDriver.runUntil(() -> app.playback.policy.MediaSessionHolder.getInstance().getCurrentItem() != null
                && "City News".equals(app.playback.policy.MediaSessionHolder.getInstance().getCurrentItem().content.name), 10000));
    }

    @Test
    public void muteAndUnmuteLinksMuteAndUnmuteTheSound() {
        TvMainActivity tv = startTv(null);
        // The mute state is read back from the activity's AudioManager on STREAM_MUSIC, the stream
        // the mute link is expected to act on.
        AudioManager audio = (AudioManager) tv.getSystemService(Context.AUDIO_SERVICE);
        assertNotNull(open(tv, "/control/mute"));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertNotNull(open(tv, "/control/unmute"));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void playLinksPlayLiveTvAChannelOrAMovie() {
        // The activity is not kept, since send works through tvScreen.
        startTv(null);
        // With nothing played yet, /play/live tunes the first channel of the lineup.
        send("/play/live");
        assertEquals("City News", playing("City News"));
        send("/play/channel/ch-103");
        assertEquals("Valley Movies", playing("Valley Movies"));
        send("/play/vod/vod-201");
        assertEquals("The Lighthouse Keeper", playing("The Lighthouse Keeper"));
        // A channel the lineup lacks: the link's error dialog, and the movie plays on.
        send("/play/channel/ch-999");
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null
                && AppDriver.visibleTexts(AppDriver.shownDialog().getWindow().getDecorView()).contains("Link not available"), 5000));
        assertEquals("The Lighthouse Keeper", playing("The Lighthouse Keeper"));
        // A link handed on only as the deep_link_url extra (as the profile screen hands it on) plays too.
        tvScreen.pause().newIntent(new Intent().putExtra("deep_link_url", "amarillotv://app/action/play/channel/ch-102")).resume();
        assertEquals("Harbor Sports", playing("Harbor Sports"));
    }

    @Test
    public void channelUpAndDownLinksTuneTheNextAndPreviousChannel() {
        startTv(null);
        send("/play/live");
        playing("City News");
        // In the lineup, Harbor Sports follows City News, so next goes there and previous comes
        // back.
        send("/control/next");
        assertEquals("Harbor Sports", playing("Harbor Sports"));
        send("/control/previous");
        assertEquals("City News", playing("City News"));
    }

    @Test
    public void aCategoryLinkShowsItsFilterAndOnTheGuideTheCatchUpPanel() {
        // The category link is given at launch, so startTv waits until the screen has left the
        // main menu.
        TvMainActivity tv = startTv("amarillotv://app/action/navigate/category/sports");
        // A filter of channels only: the programs on its channel, under its name.
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).toString().contains("Sports Tonight"), 10000));
        String shown = AppDriver.screenTexts(tv).toString();
        // The screen's texts are the assertion message, so a failure shows what was actually
        // visible.
        assertTrue(shown, TvSearchTest.current(tv) instanceof e.a.a.a.a.guide.FilterFragment && shown.contains("Sports, Harbor Cup Live"));
        assertFalse(shown, shown.contains("City Desk"));
        // A name no filter has is refused; the screen stays.
        assertNull(open(tv, "/navigate/category/Weather"));
        assertTrue(TvSearchTest.current(tv) instanceof e.a.a.a.a.guide.FilterFragment);

        // On the full guide, the category named "category" opens the guide's catch-up panel inside
        // the same fragment instead of a new screen, and the title becomes "Replay".
        open(tv, "/navigate/guide");
        e.a.a.a.a.guide.FullGuideFragment guide = (e.a.a.a.a.guide.FullGuideFragment) TvSearchTest.current(tv);
        assertNotNull(open(tv, "/navigate/category/category"));
        assertTrue(AppDriver.runUntil(() -> guide.catchupFragment != null && guide.catchupFragment.isVisible(), 5000));
        assertSame(guide, TvSearchTest.current(tv));
        assertEquals("Replay", guide.titleText.getText().toString());
    }

    @Test
    public void malformedLinksAreRefusedAndChangeNothing() {
        TvMainActivity tv = startTv(null);
        // Each link lacks a required segment or names an unknown action or verb. All must give
        // null, and afterwards the main menu still shows and nothing plays.
        for (String link : new String[]{"/play/vod", "/control", "/control/warp", "/navigate", "/show", "/show/episode/vod", "/teleport/home"}) {
            assertNull(link, open(tv, link));
        }
        assertTrue(TvSearchTest.current(tv) instanceof MainMenuFragment);
        assertNull(MediaSessionHolder.getInstance().getCurrentItem());
    }

    @Test
    public void transportLinksPauseStopPlayAndStartOverTheMovie() {
        TvMainActivity tv = startTv(null);
        send("/play/vod/vod-201");
        playing("The Lighthouse Keeper");
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 5000));
        open(tv, "/control/pause");
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, 5000));
        open(tv, "/control/play");
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 5000));
        open(tv, "/control/stop");
        // After stop, the session is expected to report STATE_PAUSED, not a stopped state, so
        // resume below can continue the movie.
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, 5000));
        open(tv, "/control/resume");
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 5000));
        // Lets the movie run past 2 s, so start_over can be seen by the position dropping back
        // below 2 s.
        AppDriver.runUntil(() -> position() > 2000, 5000);
        open(tv, "/control/start_over");
        assertTrue(AppDriver.runUntil(() -> position() < 2000, 5000));
    }

    @Test
    public void goLiveReturnsToLiveAndFastForwardAndRewindMoveTheMovieAsItsRulesAllow() {
        TvMainActivity tv = startTv(null);
        send("/play/live");
        playing("City News");
        AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 5000);
        // Paused on the overlay, the channel falls behind the live point; go_live returns to it.
        app.playback.resume.TvDriver.press(tv, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        app.playback.resume.TvDriver.press(tv, android.view.KeyEvent.KEYCODE_MEDIA_PAUSE);
        // 6 s behind live shows the pause has lasted. The message prints state, lag and position
        // if the wait fails.
        assertTrue(state() + " " + behindLive() + " " + position(), AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED && behindLive() > 6000, 15000));
        open(tv, "/control/go_live");
        assertTrue(state() + " " + behindLive(), AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && behindLive() < 3000, 10000));
        send("/play/vod/vod-201");
        playing("The Lighthouse Keeper");
        AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && position() < 100000, 5000);
        app.playback.resume.TvDriver.press(tv, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        app.playback.resume.TvDriver.press(tv, android.view.KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, 5000));
        ShadowToast.reset();
        // Without a duration one 12 s step; with one, that many seconds; with one that is no number, none.
        for (String[] step : new String[][]{{"/control/fastforward", "12"}, {"/control/fastforward?duration=60", "60"}, {"/control/fastforward?duration=abc", "0"}}) {
            // The expected position is taken before the link. At 30000 ms, "12" expects 42000 ms
            // and "60" expects 90000 ms, while "abc" counts as 0 and expects 30000 ms. The check
            // then allows 3000 ms either way.
            long expected = position() + Long.parseLong(step[1]) * 1000L;
            open(tv, step[0]);
            assertTrue(step[0], AppDriver.runUntil(() -> Math.abs(position() - expected) < 3000, 5000));
        }
        // None of the fast-forward links, not even the non-numeric one, may end in the generic
        // cannot-open toast.
        assertFalse(ShadowToast.showedToast("That content cannot be opened right now"));
        // A movie does not rewind (only recordings do), and Midnight Harbor, without playback
        // restrictions, does not fast forward: the links say so and the movie stays where it is.
        refused(tv, "/control/rewind?duration=30", com.amarillo.tv.platform.R.string.playback_control_rw_not_allowed_msg);
        refused(tv, "/control/rewind", com.amarillo.tv.platform.R.string.playback_control_rw_not_allowed_msg);
        send("/play/vod/vod-203");
        playing("Midnight Harbor");
        AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 5000);
        app.playback.resume.TvDriver.press(tv, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        app.playback.resume.TvDriver.press(tv, android.view.KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, 5000));
        refused(tv, "/control/fastforward", com.amarillo.tv.platform.R.string.playback_control_ff_not_allowed_msg);
        refused(tv, "/control/fastforward?duration=60", com.amarillo.tv.platform.R.string.playback_control_ff_not_allowed_msg);
    }

    /**
     * Works only while playback is paused, as its callers arrange. After the refusal toast it lets
     * 3 s pass and requires the position to have moved less than 1 s, which a running player or an
     * applied seek would exceed.
     */
    private static void refused(TvMainActivity tv, String link, int message) {
        long at = position();
        ShadowToast.reset();
        open(tv, link);
        assertTrue(link, AppDriver.runUntil(() -> tv.getString(message).equals(ShadowToast.getTextOfLatestToast()), 5000));
        AppDriver.runUntil(() -> false, 3000);
        assertTrue(link + " " + (position() - at), Math.abs(position() - at) < 1000);
    }

    /**
     * Gives STATE_NONE when the session has no playback state yet, so the wait conditions can poll
     * before playback starts.
     */
    private static int state() {
        PlaybackStateCompat state = MediaSessionHolder.getInstance().mediaController.getPlaybackState();
        return state != null ? state.getState() : PlaybackStateCompat.STATE_NONE;
    }

    /** How far (ms) the live channel's position is behind the live point (positions count from the program's start). */
    private static long behindLive() {
        // Server time minus the program's origin from PlaybackEventsRouter is the live point as a
        // position; subtracting the player position gives the lag. With the clock 600000 ms past
        // the origin and the position at 590000 ms, the result is 10000 ms.
        return com.symerex.client.util.ServerClock.getInstance().getCurrentTime()
                - app.player.timeshift.PlaybackEventsRouter.originMs(MediaSessionHolder.getInstance().session) - position();
    }

    private static long position() {
        // Unlike state(), this throws NullPointerException if the session has no playback state,
        // so it is only called once something plays.
        return MediaSessionHolder.getInstance().mediaController.getPlaybackState().getPosition();
    }

    @Test
    public void recordLinkRecordsTheProgramOnAir() {
        startTv(null);
        send("/play/live");
        playing("City News");
        // The program on air is captured before the record link, and the recording is then looked
        // up by that id.
        String program = MediaSessionHolder.getInstance().getCurrentItem().content.program.id;
        send("/control/record");
        assertTrue(AppDriver.runUntil(() -> RecordingUtils.INSTANCE.getRecordingForProgram(program) != null, 10000));
    }
}
