/*
 * Opens TV detail screens through deep links handed to the TV shell and checks what they show. For
 * an episode, that is its season, upcoming and related rows and its Series Info button. Other
 * tests cover switching seasons on a series, key navigation on a single-season series, and a retry
 * after a failed series fetch. The rest cover movie details and the recorded details reached from
 * a series recording link. startTv signs in, launches and waits for MainMenuFragment, and current
 * reads the navigator's fragment so that every wait can name the screen it expects.
 */
package app.ui.shows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import app.browse.movies.MovieDetailsFragment;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.TvControllerFragment;
import app.recordings.details.RecordedDetailsFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.MainMenuFragment;

/** Series/episode details and movie details on TV; the recording link to details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvDetailsTest {

    private static TvMainActivity startTv() {
        // Set on the server before login and launch, so the app that starts sees the flag.
        StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        // toBlocking().value() waits for the login to finish, so the app is launched already
        // signed in.
        AppManager.getAppComponent().loginController().login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(30000);
        // Set before following the shell, so TvMainActivity is reached with a profile already
        // chosen.
        AppManager.getAppComponent().profileManager().setProfileSelected(true);
        TvMainActivity tv = AppDriver.follow(shell, TvMainActivity.class);
        // The result is not asserted; a menu that never appears makes the later waits fail
        // instead.
        AppDriver.runUntil(() -> current(tv) instanceof MainMenuFragment, 15000);
        return tv;
    }

    /**
     * The content container holds TvControllerFragment. Its presenter, cast to FragmentNavigator,
     * keeps the fragment on screen in mCurrentFragment.
     */
    private static BaseTvFragment current(TvMainActivity tv) {
        TvControllerFragment shell = (TvControllerFragment) tv.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return ((FragmentNavigator) shell.presenter).mCurrentFragment;
    }

    /**
     * The path is appended to the shell's action link. The wait needs both the fragment type and a
     * text, because the fragment can be current before its data is drawn.
     */
    private static DetailsSeriesEpisodeFragment open(TvMainActivity tv, String link, String shown) {
        TvControllerFragment shell = (TvControllerFragment) tv.getSupportFragmentManager().findFragmentById(android.R.id.content);
        shell.handleDeepLink(Uri.parse("amarillotv://app/action" + link));
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof DetailsSeriesEpisodeFragment
                && AppDriver.screenTexts(tv).contains(shown), 15000));
        return (DetailsSeriesEpisodeFragment) current(tv);
    }

    @Test
    public void anEpisodeShowsItsInfoAndButtonsSeasonsEpisodesUpcomingAndRelated() {
        TvMainActivity tv = startTv();
        DetailsSeriesEpisodeFragment details = open(tv, "/show/episode/program/ep-harbour-201", "Series Info");
        // Its season (2) of the stand-in's two, with its aired episodes.
        assertTrue(AppDriver.screenTexts(tv).containsAll(Arrays.asList("Return", "Series Info", "Season 1", "Season 2", "Salt")));
        assertEquals("Season 2", details.selectedSeason);
        // Further down: the season's upcoming episodes, then the related series.
        details.rowsFragment.setSelectedPosition(3, false);
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).containsAll(Arrays.asList("Upcoming", "Storm Warning", "High Water")), 5000));
        details.rowsFragment.setSelectedPosition(4, false);
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains("Cold Case Unit"), 5000));
        // Series Info opens the series' own details.
        details.rowsFragment.setSelectedPosition(0, false);
        // 300 ms of run time lets the top row settle before the button is searched for.
        AppDriver.runUntil(() -> false, 300);
        AppDriver.find(tv.getWindow().getDecorView(), "Series Info").performClick();
        // current(tv) != details proves that a new fragment replaced the episode's.
        assertTrue(AppDriver.runUntil(() -> current(tv) != details && AppDriver.screenTexts(tv).contains("Harbour Lights"), 10000));
    }

    @Test
    public void choosingASeasonLoadsItsEpisodes() {
        TvMainActivity tv = startTv();
        DetailsSeriesEpisodeFragment details = open(tv, "/show/series/ser-harbour", "Low Tide");
        assertTrue(AppDriver.screenTexts(tv).containsAll(Arrays.asList("Harbour Lights", "Drama • TV-14", "The Harbour Master")));
        // The series opens on a season with 3 episodes and a null upcomingRow. After switching,
        // Season 2 shows 2 aired and 2 upcoming episodes.
        assertEquals(3, details.contentRow.getAdapter().size());
        assertEquals(null, details.upcomingRow);
        AppDriver.find(tv.getWindow().getDecorView(), "Season 2").performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains("Return"), 10000));
        assertEquals("Season 2", details.selectedSeason);
        assertFalse(AppDriver.screenTexts(tv).contains("Low Tide"));
        assertEquals(2, details.contentRow.getAdapter().size());
        assertEquals(2, details.upcomingRow.getAdapter().size());
    }

    @Test
    public void aSingleSeasonIsSkippedByTheKeysAndAFailedLoadOffersARetry() {
        TvMainActivity tv = startTv();
        DetailsSeriesEpisodeFragment quiz = open(tv, "/show/series/ser-quiz", "Round One");
        // Only one episode row here. A single DPAD_DOWN from the top ends at position 2, so the
        // row in between is passed over.
        assertEquals(1, quiz.episodesRow.getAdapter().size());
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        AppDriver.runUntil(() -> false, 300);
        assertEquals(2, quiz.rowsFragment.getSelectedPosition());

        // From here every /series request answers 500 until clearFailures. The episode link still
        // opens its details, but behind an error dialog.
        StandInApp.server.failPath("/series", 500);
        TvControllerFragment shell = (TvControllerFragment) tv.getSupportFragmentManager().findFragmentById(android.R.id.content);
        shell.handleDeepLink(Uri.parse("amarillotv://app/action/show/episode/program/ep-cold-101"));
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null && current(tv) instanceof DetailsSeriesEpisodeFragment, 15000));
        assertTrue(AppDriver.screenTexts(tv).contains("Service unavailable"));
        // Failures are cleared before Try again, so the retried fetch succeeds and the episode's
        // title appears.
        StandInApp.server.clearFailures();
        AppDriver.find(AppDriver.shownDialog().getWindow().getDecorView(), "Try again").performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains("Cold Trail"), 10000));
    }

    @Test
    public void aMovieOpensItsMovieDetails() {
        TvMainActivity tv = startTv();
        TvControllerFragment shell = (TvControllerFragment) tv.getSupportFragmentManager().findFragmentById(android.R.id.content);
        shell.handleDeepLink(Uri.parse("amarillotv://app/action/show/movie/vod/vod-201"));
        // content is set only once the movie has loaded, and its name is read for the text check
        // instead of a fixed title.
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof MovieDetailsFragment
                && ((MovieDetailsFragment) current(tv)).content != null, 15000));
        String title = ((MovieDetailsFragment) current(tv)).content.name;
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).containsAll(Arrays.asList(title, "Play")), 5000));
    }

    @Test
    public void theSeriesRecordingLinkOpensTheSeriesRecordedDetails() {
        // Set before startTv, so the started app has recordings turned on.
        StandInApp.server.setFeatureFlag("scheduled_recording_enabled", true);
        TvMainActivity tv = startTv();
        TvControllerFragment shell = (TvControllerFragment) tv.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // From a cold start: the quota and the recordings are loaded first.
        shell.handleDeepLink(Uri.parse("amarillotv://app/action/show/recording/series/ser-desk"));
        // Both titles must show, so a details screen with only part of its list does not end the
        // wait.
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof RecordedDetailsFragment
                && AppDriver.screenTexts(tv).containsAll(Arrays.asList("Harbor Bridge", "Night Market")), 15000));
    }
}
