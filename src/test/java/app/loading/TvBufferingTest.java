package app.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import app.playback.resume.TvControllerFragment;

/**
 * The background player while a channel's stream does not come (spinner, 15 s timeout)
 * or fails (3 silent retries, then the media error dialog with its code and a retry).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvBufferingTest {
    /**
     * Both tests set the server's behaviour on this exact path, and the retry test counts the GET
     * requests made for it.
     */
    static final String MANIFEST = "/live/m-101/manifest.mpd";

    /** Plays the last channel by the play/live link; the TV's background player. */
    static BackgroundPlaybackFragment playLive() {
        TvPlaybackTest.signIn();
        StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        Activity shell = AppDriver.launch("amarillotv://app/action/play/live");
        AppDriver.awaitStartup(30000);
        // The shell only starts the TV activity and Robolectric does not run it, so it is built by
        // hand from the shell's next started intent and taken through setup.
        Activity tv = Robolectric.buildActivity(TvMainActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        return ((TvControllerFragment) TvPlaybackTest.navigator(tv).mNavigationHost).backgroundFragment;
    }

    @Test
    public void aStreamThatDoesNotComeShowsTheSpinnerAfterASecond_andTheTimeoutMessageAfter15s() {
        // A 30 s delay outlasts both the spinner threshold and the 15 s timeout, so both stages
        // can be seen before any answer arrives.
        StandInApp.server.delayPath(MANIFEST, 30000);
        BackgroundPlaybackFragment player = playLive();
        assertTrue(AppDriver.runUntil(() -> TvPlaybackTest.session() != null && TvPlaybackTest.session().player != null, 15000));
        // Timing starts once a player exists, so the 900 ms and 14000 ms bounds leave about 100 ms
        // and 1 s of slack under the 1 s and 15 s thresholds.
        long asked = System.currentTimeMillis();
        assertTrue(AppDriver.runUntil(() -> player.bufferingSpinner.getVisibility() == View.VISIBLE, 3000));
        assertTrue(System.currentTimeMillis() - asked >= 900);
        assertTrue(AppDriver.runUntil(() -> player.networkErrorLayout.getVisibility() == View.VISIBLE, 17000));
        assertTrue(System.currentTimeMillis() - asked >= 14000);
        assertEquals("The network did not answer in time. Please try again. MED-823", player.networkErrorText.getText().toString());
        assertEquals(View.GONE, player.bufferingSpinner.getVisibility());
    }

    @Test
    public void aFailingStreamIsRetriedThreeTimesSilently_thenTheMediaErrorDialogShows() {
        StandInApp.server.failPath(MANIFEST, 500);
        BackgroundPlaybackFragment player = playLive();
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 20000));
        // Four GETs are the first attempt plus three retries, each answered with the 500.
        assertEquals(4, Collections.frequency(StandInApp.server.requests(), "GET " + MANIFEST));
        List<String> texts = AppDriver.screenTexts(player.getActivity());
        assertTrue(texts.toString(), texts.contains("MED-26") && texts.contains("Try again"));
    }
}
