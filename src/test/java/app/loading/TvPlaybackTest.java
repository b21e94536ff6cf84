package app.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.ListRowPresenter;

import com.amarillo.tv.platform.R;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.playback.policy.MediaSessionHolder;
import app.screens.exit.EndOfPlaybackFragment;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.TvControllerFragment;
import app.player.timeshift.PlaybackSession;
import app.tv.ui.fragment.MainMenuFragment;

/**
 * Playback on TV through StartPlaybackTask, the session and the background player, with
 * the loading screen, from a deep link and from the main menu, to the end of the media.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvPlaybackTest {

    /**
     * Signing in comes first so that the launch already sees a signed-in viewer.
     */
    static TvMainActivity open(String deepLink) {
        signIn();
        return openSignedOut(deepLink);
    }

    /** Signs in with the stand-in's account (playback is authorised for a signed-in viewer only). */
    static void signIn() {
        // Blocks on the login result, so the account is signed in before anything is launched.
        com.symerex.client.connect.core.AppManager.getAppComponent().loginController()
                .login("viewer@example.test", "Stand-in-2024").toBlocking().value();
    }

    static TvMainActivity openSignedOut(String deepLink) {
        StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        Activity shell = AppDriver.launch(deepLink);
        AppDriver.awaitStartup(30000);
        TvMainActivity tv = AppDriver.follow(shell, TvMainActivity.class);
        // Waits up to 10 s for the navigator's first fragment. The result is not asserted, so a
        // slow start only shows up in the caller's own await.
        AppDriver.runUntil(() -> navigator(tv).mCurrentFragment != null, 10000);
        return tv;
    }

    /**
     * The activity's content fragment is taken as a TvControllerFragment whose presenter is the
     * FragmentNavigator. Every navigator and loading-fragment lookup in these tests goes through
     * this chain.
     */
    static FragmentNavigator navigator(Activity tv) {
        return (FragmentNavigator) ((TvControllerFragment) ((TvMainActivity) tv).getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).presenter;
    }

    static PlaybackSession session() {
        // The holder is process-wide and its session can be absent before playback, which is why
        // callers check it for null.
        return MediaSessionHolder.getInstance().session;
    }

    static boolean playing(String name) {
        PlaybackSession session = session();
        // Holds only when a session exists, its state is PLAYING and its content carries the given
        // name. The name is the receiver of equals, so content with a null name simply gives
        // false.
        return session != null && session.playbackModel.state == State.PLAYING && session.getContentData() != null
                && name.equals(session.getContentData().name);
    }

    /** Runs until the condition holds; fails with what the session and the TV show then. */
    static void await(Activity tv, java.util.function.BooleanSupplier condition, long timeoutMs) {
        // Unlike a bare runUntil, a timeout here fails the test with describe's snapshot taken at
        // that moment.
        boolean held = AppDriver.runUntil(condition, timeoutMs);
        assertTrue(describe(tv), held);
    }

    /** What the session and the TV show, for failure messages. */
    static String describe(Activity tv) {
        PlaybackSession session = session();
        // Builds one line from the session's state, content name, failure reason and current
        // program name (each null-guarded), then the navigator's current fragment, whether loading
        // is hidden, and every text on screen.
        return (session == null ? "no session" : session.playbackModel.state + " " + (session.getContentData() != null
                ? session.getContentData().name : null) + " " + session.failureReason + " program " + (session.sessionModel != null
                && session.sessionModel.getCurrentProgram() != null ? session.sessionModel.getCurrentProgram().name : null))
                + " | " + navigator(tv).mCurrentFragment
                + " loading hidden " + navigator(tv).mLoadingFragment.isHidden() + " | " + AppDriver.screenTexts(tv);
    }

    static void press(Activity activity, int keyCode) {
        // A full press is a down then an up event. The runUntil with a condition that is never
        // true just lets the app run 300 ms so the key takes effect.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppDriver.runUntil(() -> false, 300);
    }

    /** Moves to the recently watched card at that place on the main menu and presses Play. */
    static MainMenuFragment playRecent(TvMainActivity tv, int index, String name) {
        // The current fragment must be the main menu. The wait needs more than index cards in the
        // recents adapter, so index 2 needs three.
        MainMenuFragment menu = (MainMenuFragment) navigator(tv).mCurrentFragment;
        assertTrue(AppDriver.runUntil(() -> menu.recentAdapter != null && menu.recentAdapter.size() > index, 15000));
        // Row 1 is selected first and then the card inside that row's grid, with 300 ms after each
        // step so the selection settles before the next one.
        menu.navPresenter.setSelectedPosition(1);
        AppDriver.runUntil(() -> false, 300);
        ((ListRowPresenter.ViewHolder) menu.navPresenter.findRowViewHolderByPosition(1)).getGridView().setSelectedPosition(index);
        AppDriver.runUntil(() -> false, 300);
        press(tv, KeyEvent.KEYCODE_MEDIA_PLAY);
        // Returns only once the named content plays and the loading screen has hidden, within 20
        // s.
        await(tv, () -> playing(name) && navigator(tv).mLoadingFragment.isHidden(), 20000);
        return menu;
    }

    @Test
    public void playLiveDeepLinkPlaysTheChannelBehindTheLoadingScreenThatThenHides() {
        // Launches the same way as TvBufferingTest.playLive. The live link plays the last channel,
        // here City News on 101.
        signIn();
        StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        Activity shell = AppDriver.launch("amarillotv://app/action/play/live");
        AppDriver.awaitStartup(30000);
        TvMainActivity tv = Robolectric.buildActivity(TvMainActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        // The loading screen showed the channel while the stand-in authorised; it hides once playing.
        LoadingFragment loading = navigator(tv).mLoadingFragment;
        await(tv, () -> playing("City News") && loading.isHidden(), 15000);
        assertEquals("101", loading.getViewHolder().getChannelNumText().getText().toString());
        // The program on air: its series title, season and episode, and air time.
        LoadingInfoViews views = loading.getViewHolder();
        assertEquals("City Desk", views.getSeriesTitleText().getText().toString());
        assertTrue(views.getProgramInfoText().getText().toString().startsWith("S3 E12"));
        // Air time is start and end in hours and minutes, such as 18:00-18:30, and anything may
        // follow it.
        assertTrue(views.getAirtimeText().getText().toString().matches("\\d+:\\d\\d-\\d+:\\d\\d.*"));
        // The player must use channel m-101's manifest, and the server must have seen the
        // authorisation POST.
        assertTrue(session().player.manifestUrl.endsWith("/live/m-101/manifest.mpd"));
        assertTrue(StandInApp.server.requests().contains("POST /playback/authorize"));
        assertTrue(((TvControllerFragment) navigator(tv).mNavigationHost).isLiveMode());
    }

    @Test
    public void playOnARecentlyWatchedMovieStartsItAndItsEndShowsTheEndOfPlaybackScreen() {
        // With no deep link the app shows the main menu, where recent card 2 is the movie.
        TvMainActivity tv = open(null);
        MainMenuFragment menu = playRecent(tv, 2, "The Lighthouse Keeper");
        assertTrue(menu.isHidden());
        assertEquals(ContentData.Type.VOD, session().getContentData().type);
        // The viewer skips to two seconds before the end of the 5400 s movie.
        MediaSessionHolder.getInstance().mediaController.getTransportControls().seekTo(5398000L);
        // A movie has nothing that follows it: the end-of-playback screen.
        await(tv, () -> navigator(tv).mCurrentFragment instanceof EndOfPlaybackFragment, 15000);
        // At the end the session is STOPPED rather than moved on to other content.
        assertEquals(State.STOPPED, session().playbackModel.state);
        assertTrue(AppDriver.screenTexts(tv).contains(tv.getString(R.string.end_of_playback_message)));
    }

    /** Plays the recently watched card at that place on the main menu (Play key), without waiting. */
    static void pressPlayOnRecent(TvMainActivity tv, int index) {
        // Same steps as playRecent but without waiting for playback, so the caller can wait for an
        // error dialog instead.
        MainMenuFragment menu = (MainMenuFragment) navigator(tv).mCurrentFragment;
        assertTrue(AppDriver.runUntil(() -> menu.recentAdapter != null && menu.recentAdapter.size() > index, 15000));
        menu.navPresenter.setSelectedPosition(1);
        AppDriver.runUntil(() -> false, 300);
        ((ListRowPresenter.ViewHolder) menu.navPresenter.findRowViewHolderByPosition(1)).getGridView().setSelectedPosition(index);
        AppDriver.runUntil(() -> false, 300);
        press(tv, KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    @Test
    public void aStreamLimitAndThenASameIpRefusalShowTheirOwnDialogs() {
        TvMainActivity tv = open(null);
        // The 412 is set before Play is pressed, so the first playback request already meets it.
        StandInApp.server.failPath("/playback", 412);
        pressPlayOnRecent(tv, 2);
        String streams = tv.getString(R.string.media_err_stream_manager_resource_limit_title);
        await(tv, () -> AppDriver.screenTexts(tv).contains(streams), 15000);
        AppDriver.shownDialog().dismiss();
        // The viewer tries City News instead; now another device at home holds the stream.
        StandInApp.server.clearFailures();
        StandInApp.server.failPath("/playback", 409);
        navigator(tv).resetAndShowUi();
        pressPlayOnRecent(tv, 0);
        String sameIp = tv.getString(R.string.same_ip_error_title);
        await(tv, () -> AppDriver.screenTexts(tv).contains(sameIp), 15000);
        // A refused playback leaves the session in ERROR.
        assertEquals(State.ERROR, session().playbackModel.state);
    }

    @Test
    public void afterTheConfiguredTimeStandbyStopsPlaybackAndContinuePlaysAgain() {
        // Set before launch, a 2 s standby timeout lets the 8 s wait below reach the standby
        // screen while the movie plays.
        StandInApp.server.setConfigValue("standby_timeout_sec", 2L);
        TvMainActivity tv = open(null);
        playRecent(tv, 2, "The Lighthouse Keeper");
        await(tv, () -> navigator(tv).mCurrentFragment instanceof StandbyFragment, 8000);
        assertTrue(AppDriver.screenTexts(tv).contains(tv.getString(R.string.standby_message)));
        assertTrue(session().playbackModel.state != State.PLAYING);
        // Continue must bring back the same movie.
        tv.findViewById(R.id.standby_continue_button).performClick();
        await(tv, () -> playing("The Lighthouse Keeper"), 15000);
    }

    @Test
    public void aRecordingOfABlackedOutChannelIsNotAvailableAndCanBeDeleted() throws Exception {
        // Metro Local (201) is blacked out now; the viewer watches it and records the program on air.
        tv.client.app.core.connect.common.SharedPrefsManager.setLastChannelId("ch-201");
        TvMainActivity tv = open("amarillotv://app/action/play/live");
        await(tv, () -> session() != null && session().isInBlackout(), 20000);
        // The program on air while blacked out is the one recorded, blocking until the recording
        // returns.
        String programId = session().sessionModel.getCurrentProgram().id;
        com.symerex.client.rest.data.Recording recording = com.symerex.client.connect.core.recording.RecordingManager.instance
                .record(programId, false).toBlocking().value();
        // Playing the recording is refused with the offer to delete it.
        app.loading.dialog.ContentDialogHelper.playContent(app.content.util.ContentUtils.toContentData(recording),
                navigator(tv), navigator(tv).mCurrentFragment.overlayController, true);
        await(tv, () -> AppDriver.screenTexts(tv).contains(tv.getString(R.string.recording_not_available)), 10000);
        // The delete button is found in the shown dialog by its text. The toast and the server's
        // recording names then confirm the deletion.
        AppDriver.find(AppDriver.shownDialog().getWindow().getDecorView(), tv.getString(R.string.recording_not_available_delete_button)).performClick();
        await(tv, () -> tv.getString(R.string.recording_deleted_text).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(!StandInApp.server.recordingNames().contains(recording.name));
    }

    @Test
    public void leavingTheAppAndComingBackPlaysTheMovieOnFromWhereItWas() {
        signIn();
        StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(30000);
        // The activity controller is kept so the activity can be paused, stopped, started and
        // resumed like leaving the app and coming back.
        org.robolectric.android.controller.ActivityController<TvMainActivity> controller =
                Robolectric.buildActivity(TvMainActivity.class, shadowOf(shell).getNextStartedActivity()).setup();
        TvMainActivity tv = controller.get();
        AppDriver.runUntil(() -> navigator(tv).mCurrentFragment != null, 10000);
        playRecent(tv, 2, "The Lighthouse Keeper");
        // After the seek the app runs 1 s so the new position is in effect before the activity
        // goes to the background.
        MediaSessionHolder.getInstance().mediaController.getTransportControls().seekTo(3000000L);
        AppDriver.runUntil(() -> false, 1000);
        controller.pause().stop();
        AppDriver.runUntil(() -> false, 500);
        // Once stopped, the movie must no longer be playing.
        assertTrue(describe(tv), !playing("The Lighthouse Keeper"));
        controller.start().resume();
        await(tv, () -> playing("The Lighthouse Keeper"), 15000);
        // The resumed player must not have started again from the beginning.
        assertTrue(describe(tv), session().player.getCurrentPosition() >= 3000L);
    }

    @Test
    public void unpluggingHdmiStopsThePlayerAndStartsTheAppAgain() {
        signIn();
        StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        Activity shell = AppDriver.launch("amarillotv://app/action/play/live");
        AppDriver.awaitStartup(30000);
        TvMainActivity tv = Robolectric.buildActivity(TvMainActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        await(tv, () -> playing("City News"), 15000);
        // A sticky HDMI audio plug broadcast with state 0 reports an unplug. After 500 ms the
        // player instance must be CLOSED and the next started intent must carry the leanback
        // launcher category.
        tv.sendStickyBroadcast(new android.content.Intent(android.media.AudioManager.ACTION_HDMI_AUDIO_PLUG)
                .putExtra(android.media.AudioManager.EXTRA_AUDIO_PLUG_STATE, 0));
        AppDriver.runUntil(() -> false, 500);
        assertEquals(com.symerex.client.mediaengine.PlayerState.CLOSED, session().player.playerInstance.getState());
        android.content.Intent next = shadowOf(tv).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.hasCategory(android.content.Intent.CATEGORY_LEANBACK_LAUNCHER));
    }

    @Test
    public void anEpisodePlayedToItsEndShowsThePostrollWithTheNextEpisodeWhichThenPlays() {
        // The VOD link opens the episode Return. Seeking to 2698000 ms brings it near its end so
        // the postroll appears.
        TvMainActivity tv = open("amarillotv://app/action/play/vod/ep-harbour-201");
        await(tv, () -> playing("Return") && navigator(tv).mLoadingFragment.isHidden(), 20000);
        MediaSessionHolder.getInstance().mediaController.getTransportControls().seekTo(2698000L);
        await(tv, () -> navigator(tv).mCurrentFragment instanceof app.postroll.PostrollFragment
                && AppDriver.screenTexts(tv).contains("Salt"), 15000);
        // OK on the postroll must start the next episode, Salt.
        AppDriver.find(navigator(tv).mCurrentFragment.getView(), tv.getString(android.R.string.ok)).performClick();
        await(tv, () -> playing("Salt"), 20000);
    }

    @Test
    public void aPlayLinkWhileSignedOutIsRefusedAndShowsTheMediaError() {
        // Without sign-in, the play link is refused with the media error, and the check below also
        // requires that no manifest was ever requested.
        TvMainActivity tv = openSignedOut("amarillotv://app/action/play/live");
        // The stand-in answers 401: the background player's media error dialog.
        await(tv, () -> AppDriver.screenTexts(tv).containsAll(java.util.List.of(tv.getString(R.string.server_not_available_title), "MED-26")), 20000);
        assertTrue(describe(tv), !playing("City News") && StandInApp.server.requests().stream().noneMatch(r -> r.endsWith("manifest.mpd")));
    }

    @Test
    public void aStreamWhoseServerCannotBeReachedShowsTheNetworkErrorDialog() {
        // The delay on /live/ keeps the stream from loading, so the player already has its
        // manifest URL when the server is stopped. The network error dialog must then carry
        // MED-823.
        StandInApp.server.delayPath("/live/", 5000L);
        TvMainActivity tv = open("amarillotv://app/action/play/live");
        await(tv, () -> session() != null && session().player != null && session().player.manifestUrl != null, 15000);
        AppDriver.runUntil(() -> false, 500);
        StandInApp.server.stop();
        await(tv, () -> AppDriver.screenTexts(tv).contains(tv.getString(R.string.no_network_error_title)), 15000);
        assertTrue(AppDriver.screenTexts(tv).toString(), String.join(" ", AppDriver.screenTexts(tv)).contains("MED-823"));
    }

    @Test
    public void aRecordingOfALiveChannelPlayedToItsEndReturnsToTheProgramOnAir() {
        // Starts from the live channel so that the recording's end has a channel to return to.
        TvMainActivity tv = open("amarillotv://app/action/play/live");
        await(tv, () -> playing("City News"), 15000);
        // From the channel the viewer plays its recording Evening Bulletin, as the recordings list does.
        app.loading.dialog.ContentDialogHelper.playContent(app.content.util.ContentUtils.toContentData(
                com.symerex.client.connect.core.recording.RecordingUtils.INSTANCE.fetchRecording("rec-301").toBlocking().value()),
                navigator(tv), navigator(tv).mCurrentFragment.overlayController, true);
        // A recording started from a channel is awaited like any content: its name plays and
        // loading hides.
        await(tv, () -> playing("Evening Bulletin") && navigator(tv).mLoadingFragment.isHidden(), 20000);
        // Two seconds before its end time (a recording's positions are its air times); the guide has not loaded City News.
        MediaSessionHolder.getInstance().mediaController.getTransportControls().seekTo(1797001798000L);
        await(tv, () -> playing("City News"), 20000);
        // Back on the channel, the program on air must be City Desk, as the deep-link test saw on
        // 101.
        assertEquals("City Desk", session().sessionModel.getCurrentProgram().name);
    }
}
