package app.search.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.playback.resume.TvControllerFragment;
import app.tv.ui.fragment.MainMenuFragment;
import app.tv.ui.fragment.UnavailableScreenFragment;

/** Issue 14: the TV deep links and voice actions (TvControllerFragment.handleDeepLink to TVDeeplinkActionHandler). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvDeepLinkTest {

    private static TvMainActivity startTv(String link) {
        StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        AppManager.getAppComponent().loginController().login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        Activity shell = AppDriver.launch(link);
        AppDriver.awaitStartup(30000);
        AppManager.getAppComponent().profileManager().setProfileSelected(true);
        TvMainActivity tv = AppDriver.follow(shell, TvMainActivity.class);
        AppDriver.runUntil(() -> TvSearchTest.current(tv) != null && !(TvSearchTest.current(tv) instanceof MainMenuFragment && link != null), 15000);
        return tv;
    }

    private static Object open(TvMainActivity tv, String link) {
        TvControllerFragment shell = (TvControllerFragment) tv.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Object action = shell.handleDeepLink(Uri.parse("amarillotv://app/action" + link));
        AppDriver.runUntil(() -> false, 500);
        return action;
    }

    private static String screen(TvMainActivity tv) {
        Object current = TvSearchTest.current(tv);
        return current instanceof UnavailableScreenFragment
                ? ((UnavailableScreenFragment) current).getArguments().getString(UnavailableScreenFragment.ARG_SCREEN_CLASS)
                : current.getClass().getName();
    }

    @Test
    public void aSearchLinkOpensSearchWithItsQuery() {
        TvMainActivity tv = startTv("amarillotv://app/action/search/city");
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
        assertNotNull(open(tv, "/show/Movie/vod/vod-201"));
        AppDriver.runUntil(() -> !(TvSearchTest.current(tv) instanceof MainMenuFragment), 5000);
        // The movie's details screen (issue 10's, not in the build yet) is opened for the movie.
        assertTrue(TvSearchTest.current(tv) instanceof UnavailableScreenFragment);
        assertEquals("vod-201", TvSearchTest.current(tv).getArguments().getString("refid"));
        // A recording link without its id is refused, not thrown.
        assertNull(open(tv, "/show/recording/movie"));
    }

    @Test
    public void watchPlaysTheBestMatchOrSaysNothingWasFound() {
        TvMainActivity tv = startTv(null);
        assertNotNull(open(tv, "/watch?query=nothing%20like%20this"));
        AppDriver.runUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals("Nothing was found to play for that request", ShadowToast.getTextOfLatestToast());
        open(tv, "/watch?query=City%20News&ref_types=channel");
        assertTrue(AppDriver.runUntil(() -> app.playback.policy.MediaSessionHolder.getInstance().getCurrentItem() != null
                && "City News".equals(app.playback.policy.MediaSessionHolder.getInstance().getCurrentItem().content.name), 10000));
    }

    @Test
    public void muteAndUnmuteLinksMuteAndUnmuteTheSound() {
        TvMainActivity tv = startTv(null);
        AudioManager audio = (AudioManager) tv.getSystemService(Context.AUDIO_SERVICE);
        assertNotNull(open(tv, "/control/mute"));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertNotNull(open(tv, "/control/unmute"));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }
}
