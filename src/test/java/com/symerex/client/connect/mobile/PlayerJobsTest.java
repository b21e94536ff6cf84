/*
 * Checks what the phone player does once playback runs: play and pause from the controls, seeking
 * through the tap areas and the presenter, forbidden fast forward, refused and late streams, the
 * end of movies and episodes, options for guide programs, restart, the live edge and the
 * out-of-home stop. Tests start playback through a details page's Play, using play or playLive.
 * They read the outcome from the shared media session's controller through state(), position() and
 * playing(). Guide programs are addressed by channel and start time in epoch seconds, taken from
 * halfHour().
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.mobile.details.MovieDetailsActivity;
import com.symerex.client.connect.mobile.playback.MobilePlaybackActivity;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.playback.policy.MediaSessionHolder;
import app.player.model.SessionModel;
import app.playback.policy.PlaybackClock;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity;

import java.util.List;

/** The phone player's jobs after Play on a movie page (controls, tap areas, buffering, errors). */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /** Opens the movie's page by its link and taps Play; the player of the page. */
    static MobilePlaybackFragment play(String id, String title) {
        MovieDetailsActivity page = DetailsTest.open("amarillotv://app/details/movie/vod/" + id + "?isDeepLink=false", MovieDetailsActivity.class);
        // Play is tapped only once the title shows, so the page has loaded the movie first.
        DetailsTest.runUntilShown(page, title);
        page.findViewById(R.id.header_play).performClick();
        // Returned right after the click; callers still wait for the playing state themselves.
        return page.inlinePlayer.fragment;
    }

    @Test
    public void pauseAndResumeFromTheControls_andTheTapAreasSeek() {
        MobilePlaybackFragment player = play("vod-201", "The Lighthouse Keeper");
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        // The controls show only after a tap on the player, and playPauseBtn is reached through
        // them.
        tap(player.getView());
        AppDriver.runUntil(() -> player.activeControls != null && player.activeControls.getVisibility() == View.VISIBLE, 3000);

        // The same button pauses and resumes, depending on the current state.
        player.activeControls.playPauseBtn.performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, 3000));
        player.activeControls.playPauseBtn.performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 3000));

        // Right area: 10 s ahead; left area: 10 s back.
        tap(player.fastForwardTapArea);
        // position() is in milliseconds, so the right area must take playback at least 10 s ahead.
        assertTrue(AppDriver.runUntil(() -> position() >= 10000, 3000));
        long ahead = position();
        tap(player.rewindTapArea);
        // Comparing with ahead - 5000 leaves room for playback moving on between reads. For
        // example, with ahead at 10400 ms the position must drop below 5400 ms, which a 10 s jump
        // back does.
        assertTrue(AppDriver.runUntil(() -> position() < ahead - 5000, 3000));
    }

    @Test
    public void fastForwardOnAMovieThatForbidsItShowsTheNotAllowedToast() {
        // vod-202 forbids fast forward, so the tap area answers with the toast instead of seeking.
        MobilePlaybackFragment player = play("vod-202", "Northern Rivers");
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        tap(player.fastForwardTapArea);
        AppDriver.runUntil(() -> false, 300);
        assertEquals("Fast forward is not allowed for this content.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedStreamShowsTheErrorDialogWithItsCode_andClosingItLeavesThePlayer() {
        // From here on in this test, every /playback request fails with HTTP 412.
        StandInApp.server.failPath("/playback", 412);
        MobilePlaybackFragment player = play("vod-201", "The Lighthouse Keeper");
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 10000));
        List<String> texts = AppDriver.screenTexts(player.getActivity());
        // The dialog shows the HTTP status as its code, twice and joined by a dash.
        assertTrue(texts.toString(), texts.contains("Playback error") && texts.contains("412-412"));
        AppDriver.shownDialog().findViewById(R.id.alert_button_close).performClick();
        // Closing the dialog returns the player to IDLE, and the page's list with Play comes back.
        assertTrue(AppDriver.runUntil(() -> player.getPlaybackMode() == MobilePlaybackFragment.PlaybackMode.IDLE, 3000));
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(player.getActivity()).contains("Play"), 3000));
        // Play plays it again.
        StandInApp.server.clearFailures();
        player.getActivity().findViewById(R.id.header_play).performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
    }

    @Test
    public void aStreamThatDoesNotComeShowsTheSpinner_andAfter15sTheErrorDialogWithItsCode() {
        // The manifest's answer is delayed 16 s, longer than the player's 15 s wait, so the
        // timeout fires first.
        StandInApp.server.delayPath("/vod/vod-201/manifest.mpd", 16000);
        long start = System.currentTimeMillis();
        MobilePlaybackFragment player = play("vod-201", "The Lighthouse Keeper");
        assertTrue(AppDriver.runUntil(() -> player.bufferingSpinner.getVisibility() == View.VISIBLE, 3000));
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, state());
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 17000));
        // The dialog must not appear before 15 s have passed since Play.
        assertTrue(System.currentTimeMillis() - start >= 15000);
        List<String> texts = AppDriver.screenTexts(player.getActivity());
        assertTrue(texts.toString(), texts.contains("Playback error") && texts.contains("823"));
        // The spinner is hidden once the error dialog shows.
        assertEquals(View.GONE, player.bufferingSpinner.getVisibility());
        AppDriver.shownDialog().findViewById(R.id.alert_button_close).performClick();
        assertTrue(AppDriver.runUntil(() -> player.getPlaybackMode() == MobilePlaybackFragment.PlaybackMode.IDLE, 3000));
        // The stream that comes at last (after 16 s) finds the movie paused, as the timeout left it.
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, 3000));
    }

    @Test
    public void aMovieThatPlaysToItsEndClosesThePlayer() {
        MobilePlaybackFragment player = play("vod-201", "The Lighthouse Keeper");
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        // The movie is 5400000 ms (90 minutes) long. Seeking to 1 s before its end lets it finish
        // well within the wait.
        player.controlsPresenter.seekTo(5400_000L - 1000L);
        assertTrue(AppDriver.runUntil(() -> player.getPlaybackMode() == MobilePlaybackFragment.PlaybackMode.IDLE, 10000));
        // The page comes back whole: its list with Play.
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(player.getActivity()).contains("Play"), 3000));
    }

    @Test
    public void theSeekBarAndTheTimeShowThePosition() {
        MobilePlaybackFragment player = play("vod-201", "The Lighthouse Keeper");
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        tap(player.getView());
        AppDriver.runUntil(() -> player.activeControls != null && player.activeControls.getVisibility() == View.VISIBLE, 3000);
        player.controlsPresenter.seekTo(754_000L);
        // 754000 ms is 12 min 34 s, so the time text starts with "12:3". The bar's progress is
        // also in milliseconds, hence the 754000 to 760000 window.
        assertTrue(AppDriver.runUntil(() -> player.activeControls.positionText.getText().toString().startsWith("12:3"), 3000));
        int progress = player.activeControls.seekBar.getProgress();
        assertTrue(progress + "", progress >= 754_000 && progress < 760_000);
        // The bar's max is the movie's length in milliseconds.
        assertEquals(5400_000, player.activeControls.seekBar.getMax());
        // While it plays, the time moves on with it.
        assertTrue(AppDriver.runUntil(() -> player.activeControls.positionText.getText().toString().startsWith("12:3")
                && player.activeControls.seekBar.getProgress() >= progress + 2000, 5000));
    }

    @Test
    public void anEpisodePlayedInlineEndsWithThePostRoll() {
        SeriesEpisodeDetailsActivity page = DetailsTest.open("amarillotv://app/details/episode/program/ep-harbour-101?isDeepLink=false",
                SeriesEpisodeDetailsActivity.class);
        DetailsTest.runUntilShown(page, "Low Tide");
        // The flag is set after the page loads and before Play, so the episode plays inline.
        AppManager.configManager.getConfig().getAsJsonObject("feature_flags").addProperty("track_guide_mode", true);
        page.findViewById(R.id.header_play).performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        assertEquals(MobilePlaybackFragment.PlaybackMode.INLINE, page.inlinePlayer.fragment.getPlaybackMode());
        // These episodes last 2700000 ms (45 minutes). Seeking to 1 s before the end lets the
        // episode finish soon.
        page.inlinePlayer.fragment.controlsPresenter.seekTo(2700_000L - 1000L);
        assertTrue(AppDriver.runUntil(() -> page.findViewById(R.id.post_roll_title) != null, 10000));
        // The post-roll names the episode after this one.
        assertEquals("The Harbour Master", ((android.widget.TextView) page.findViewById(R.id.post_roll_title)).getText().toString());
    }

    @Test
    public void nearTheEndOfAnEpisodeUpNextShows_andPlaysTheNextEpisode() {
        SeriesEpisodeDetailsActivity page = DetailsTest.open("amarillotv://app/details/episode/program/ep-harbour-102?isDeepLink=false",
                SeriesEpisodeDetailsActivity.class);
        DetailsTest.runUntilShown(page, "The Harbour Master");
        page.findViewById(R.id.header_play).performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        MobilePlaybackFragment player = page.inlinePlayer.fragment;
        // 20 s before the end is within the span where Up Next shows.
        player.controlsPresenter.seekTo(2700_000L - 20_000L);
        assertTrue(AppDriver.runUntil(() -> player.nextEpisodeButton.getVisibility() == View.VISIBLE, 5000));
        player.nextEpisodeButton.performClick();
        // playing() reads the id of the item the session now plays.
        assertTrue(AppDriver.runUntil(() -> "ep-harbour-103".equals(playing()), 10000));
    }

    @Test
    public void anEpisodeThatEndsShowsThePostRollWithTheNextEpisode() {
        SeriesEpisodeDetailsActivity page = DetailsTest.open("amarillotv://app/details/episode/program/ep-harbour-102?isDeepLink=false",
                SeriesEpisodeDetailsActivity.class);
        DetailsTest.runUntilShown(page, "The Harbour Master");
        page.findViewById(R.id.header_play).performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        page.inlinePlayer.fragment.controlsPresenter.seekTo(2700_000L - 1000L);
        assertTrue(AppDriver.runUntil(() -> page.findViewById(R.id.post_roll_title) != null, 10000));
        // After ep-harbour-102, the post-roll shows the title of the episode that follows it.
        assertEquals("Fog Bank", ((android.widget.TextView) page.findViewById(R.id.post_roll_title)).getText().toString());
    }

    @Test
    public void playOnAProgramOffersItsOptions_andATapPlaysTheChosenOne() {
        // The program now on air on ch-101 starts at the current half hour.
        String programId = "ch-101-" + halfHour();
        // Recording it first, and blocking until that is done, gives the page a recording option
        // next to the broadcast.
        RecordingManager.instance.record(programId, false).toBlocking().value();
        SeriesEpisodeDetailsActivity page = DetailsTest.open("amarillotv://app/details/episode/program/" + programId + "?isDeepLink=false",
                SeriesEpisodeDetailsActivity.class);
        DetailsTest.runUntilShown(page, "City Desk");
        page.findViewById(R.id.header_play).performClick();
        // Two rows: one to watch the broadcast and one for the recording.
        assertTrue(AppDriver.runUntil(() -> page.optionsDialog != null && options(page).getChildCount() == 2, 10000));
        List<String> rows = AppDriver.visibleTexts(options(page));
        // Either wording is accepted for the broadcast row.
        assertTrue(rows.toString(), rows.contains("Watch from the beginning") || rows.contains("Watch live"));
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.startsWith("Recording now on") || row.startsWith("Recorded on")));
        // The first row plays the broadcast, so the session's media type is LIVE.
        options(page).getChildAt(0).performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        assertEquals(MediaConstants.MEDIA_TYPE.LIVE, MediaSessionHolder.getInstance().getSessionModel().mediaType);
        // The options dialog field is cleared once a row is chosen.
        assertTrue(page.optionsDialog == null);
    }

    @Test
    public void playOnAProgramInItsCatchUpOffersToWatchItFromTheBeginning_andATapPlaysItFromItsStart() {
        // Sunrise Brief, in catch-up on City News for a day, started three hours before this half hour.
        long start = System.currentTimeMillis() / 1000 / 1800 * 1800 - 3 * 3600;
        SeriesEpisodeDetailsActivity page = DetailsTest.open("amarillotv://app/details/episode/program/ch-101-" + start + "?isDeepLink=false",
                SeriesEpisodeDetailsActivity.class);
        DetailsTest.runUntilShown(page, "Sunrise Brief");
        page.findViewById(R.id.header_play).performClick();
        // A past program offers a single row.
        assertTrue(AppDriver.runUntil(() -> page.optionsDialog != null && options(page).getChildCount() == 1, 10000));
        List<String> row = AppDriver.visibleTexts(options(page));
        assertTrue(row.toString(), row.contains("Watch from the beginning")
                && row.contains("Expires " + app.util.DateFormats.formatDate(new java.util.Date((start + 3600 + 86400) * 1000))));
        options(page).getChildAt(0).performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        assertEquals(MediaConstants.MEDIA_TYPE.RECORDING, MediaSessionHolder.getInstance().getSessionModel().mediaType);
        // The clock gives the position in epoch seconds, so playing from the beginning puts it
        // within 30 s of the program's start.
        assertTrue(Math.abs(PlaybackClock.getCurrentPosition(MediaSessionHolder.getInstance().session) - start) < 30);
        // Its bar counts from the program's start.
        MobilePlaybackFragment player = page.inlinePlayer.fragment;
        // Polls until the controls exist and the bar has moved off zero.
        AppDriver.runUntil(() -> player.activeControls != null && player.activeControls.seekBar.getProgress() > 0, 5000);
        // Progress counts milliseconds from the program's start, so just after starting there it
        // stays under 30000.
        assertTrue(player.activeControls.seekBar.getProgress() + "", player.activeControls.seekBar.getProgress() < 30_000);
    }

    @Test
    public void restartPlaysALiveProgramFromItsStart_orShowsStartOverExpiredWhenItsStartLeftTheWindow() {
        long halfHour = halfHour();
        MobilePlaybackFragment player = playLive("ch-101-" + halfHour, "City Desk");   // 2 h of timeshift
        // Restart jumps to the start of the program on air, here the current half hour, compared
        // in epoch seconds with 5 s of slack.
        player.activeControls.restartBtn.performClick();
        assertTrue(AppDriver.runUntil(() -> Math.abs(PlaybackClock.getCurrentPosition(MediaSessionHolder.getInstance().session) - halfHour) < 5, 5000));
        // This program began in the previous half hour on a channel with no timeshift, so Restart
        // must answer with a dialog instead of seeking.
        player = playLive("ch-102-" + (halfHour - 1800), "Harbor Cup Live");           // no timeshift: start out of reach
        player.activeControls.restartBtn.performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        assertTrue(AppDriver.screenTexts(player.getActivity()).contains("Start over expired"));
    }

    @Test
    public void aLiveChannelsBarEndsAtTheLivePoint_aPauseFallsBehindIt_andLiveReturnsToIt() {
        long halfHour = halfHour();
        MobilePlaybackFragment player = playLive("ch-101-" + halfHour, "City Desk");   // 2 h of timeshift
        android.widget.SeekBar bar = player.activeControls.seekBar;
        // The bar's max is the time from the program's start to now, in milliseconds. For example,
        // 600 s into the half hour gives about 600000, with 3 s of slack.
        assertTrue(AppDriver.runUntil(() -> Math.abs(bar.getMax() - (System.currentTimeMillis() / 1000 - halfHour) * 1000) < 3000, 5000));
        // Paused longer than the 5 s the live edge allows: the bar's end goes on with the live point,
        // the thumb stays, and Live shows.
        player.activeControls.playPauseBtn.performClick();
        // Stays paused for 8 s, past the 5 s the live edge allows.
        AppDriver.runUntil(() -> false, 8000);
        // A gap of at least 6 s between the bar's end and its thumb shows that the end moved with
        // the live point while the thumb stayed.
        assertTrue(AppDriver.runUntil(() -> bar.getMax() - bar.getProgress() >= 6000
                && player.activeControls.liveBtn.getVisibility() == View.VISIBLE, 3000));
        // Live, from the pause, plays on at the live point.
        player.activeControls.liveBtn.performClick();
        // Live resumes at the live point, so the gap drops under 2 s.
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && bar.getMax() - bar.getProgress() < 2000, 3000));
    }

    @Test
    public void anOngoingRecordingsBarEndsAtTheLivePoint() {
        long halfHour = halfHour();
        // Signs in first, so the recording manager can create the recording.
        AppDriver.signInAndOpenMain();
        String id = RecordingManager.instance.record("ch-101-" + halfHour, false).toBlocking().value().id;
        // The player screen is opened straight by a recording URI and builds its own inline
        // player.
        MobilePlaybackActivity screen = org.robolectric.Robolectric.buildActivity(MobilePlaybackActivity.class, new android.content.Intent(
                android.content.Intent.ACTION_VIEW, android.net.Uri.parse("amarillotv://app/tv/play/recording/" + id))).setup().get();
        assertTrue(AppDriver.runUntil(() -> screen.inlinePlayer != null && state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        tap(screen.inlinePlayer.fragment.getView());
        android.widget.SeekBar bar = screen.inlinePlayer.fragment.activeControls.seekBar;
        // As with the live bar, the max follows the time since the recorded program began.
        assertTrue(AppDriver.runUntil(() -> Math.abs(bar.getMax() - (System.currentTimeMillis() / 1000 - halfHour) * 1000) < 3000, 5000));
    }

    /** Opens the program's page, plays it live from its options, and shows the controls. */
    static MobilePlaybackFragment playLive(String programId, String title) {
        SeriesEpisodeDetailsActivity page = DetailsTest.open("amarillotv://app/details/episode/program/" + programId + "?isDeepLink=false",
                SeriesEpisodeDetailsActivity.class);
        DetailsTest.runUntilShown(page, title);
        page.findViewById(R.id.header_play).performClick();
        // Waits up to 5 s for options. A program that offers none starts playing without a dialog.
        AppDriver.runUntil(() -> page.optionsDialog != null && options(page).getChildCount() > 0, 5000);
        // Without options the click has already started playback; with options the first row is
        // chosen.
        if (page.optionsDialog != null) {
            options(page).getChildAt(0).performClick();
        }
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        MobilePlaybackFragment player = page.inlinePlayer.fragment;
        // A tap shows the controls that callers use.
        tap(player.getView());
        AppDriver.runUntil(() -> player.activeControls != null && player.activeControls.getVisibility() == View.VISIBLE, 3000);
        return player;
    }

    static androidx.recyclerview.widget.RecyclerView options(SeriesEpisodeDetailsActivity page) {
        // Callers must check optionsDialog first, because this dereferences it.
        return page.optionsDialog.findViewById(R.id.playback_options_list);
    }

    @Test
    public void leavingHomeDuringAnEpisodeStopsItWithTheOutOfHomeAlert() {
        SeriesEpisodeDetailsActivity page = DetailsTest.open("amarillotv://app/details/episode/program/ep-harbour-102?isDeepLink=false",
                SeriesEpisodeDetailsActivity.class);
        DetailsTest.runUntilShown(page, "The Harbour Master");
        page.findViewById(R.id.header_play).performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        // The device's in-home check now finds the user away from home.
        AppManager.getAppComponent().profileManager().publishInHomeStateChange(false);
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        assertTrue(AppDriver.screenTexts(page).contains("Out of home"));
        // Once the alert shows, playback must no longer be playing.
        assertTrue(state() != PlaybackStateCompat.STATE_PLAYING);
    }

    /** The start of the half hour, once at least a minute of it is left (the stand-in's program on air changes with it). */
    static long halfHour() {
        long now = System.currentTimeMillis();
        // Takes the seconds into the current half hour; above 1740 less than a minute is left, so
        // it sleeps into the next half hour. For example, at 1750 s it sleeps (1800 - 1750) * 1000
        // + 1000 = 51000 ms and wakes 1 s into the next.
        if (now / 1000 % 1800 > 1740) {
            try {
                Thread.sleep((1800 - now / 1000 % 1800) * 1000 + 1000);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test rather than carrying on near the boundary.
                throw new AssertionError(e);
            }
        }
        // The current time in epoch seconds, rounded down to a multiple of 1800.
        return System.currentTimeMillis() / 1000 / 1800 * 1800;
    }

    static String playing() {
        SessionModel model = MediaSessionHolder.getInstance().getSessionModel();
        // Gives null when there is no session model or no current item.
        return model == null || model.currentPlayingItem == null ? null : model.currentPlayingItem.id;
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Math.max keeps the touch at least at (1, 1) for a view that has no size yet.
        float x = Math.max(1, view.getWidth() / 2f);
        float y = Math.max(1, view.getHeight() / 2f);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static int state() {
        MediaSessionHolder holder = MediaSessionHolder.getInstance();
        // Gives -1 until a controller with a playback state exists.
        return holder.mediaController == null || holder.mediaController.getPlaybackState() == null
                ? -1 : holder.mediaController.getPlaybackState().getState();
    }

    static long position() {
        // In milliseconds. It must only be called once a controller with a state exists, because
        // unlike state() it does not check for null.
        return MediaSessionHolder.getInstance().mediaController.getPlaybackState().getPosition();
    }
}
