/*
 * Checks Play on a phone movie page. By default the movie plays full screen, its controls appear
 * on a tap, and Back returns to the page. With the track_guide_mode flag the movie plays inline
 * above the page. Playback is observed through the shared media controller's state, which state()
 * reads.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.PlaybackStateCompat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.details.MovieDetailsActivity;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.playback.policy.MediaSessionHolder;

/** Play on the phone details page plays the item full screen in the phone player, against the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void playOnAMoviePlaysItFullScreenWithItsControls_andCloseGoesBackToThePage() {
        MovieDetailsActivity page = DetailsTest.open("amarillotv://app/details/movie/vod/vod-201?isDeepLink=false", MovieDetailsActivity.class);
        DetailsTest.runUntilShown(page, "The Lighthouse Keeper");

        page.findViewById(R.id.header_play).performClick();
        // The wait's own result is dropped; the next line's assertion reports a failure.
        AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        MobilePlaybackFragment player = page.inlinePlayer.fragment;
        assertNotNull(player);
        assertEquals(MobilePlaybackFragment.PlaybackMode.FULL_SCREEN, player.getPlaybackMode());
        // The full-screen controls show on a tap on the player (and hide again on their own).
        assertTrue(player.activeControls == null || player.activeControls.getVisibility() != View.VISIBLE);
        tap(player.getView());
        AppDriver.runUntil(() -> player.activeControls != null && player.activeControls.getVisibility() == View.VISIBLE, 3000);
        List<String> texts = AppDriver.screenTexts(page);
        assertTrue(texts.toString(), texts.contains("Close"));
        assertTrue(texts.toString(), texts.contains("The Lighthouse Keeper"));

        // Back closes the full-screen player and stays on the page.
        page.onBackPressed();
        AppDriver.runUntil(() -> false, 300);
        assertEquals(MobilePlaybackFragment.PlaybackMode.IDLE, player.getPlaybackMode());
        assertTrue(!page.isFinishing());
        // The page comes back whole (its list with Play), and Play plays again.
        assertTrue(AppDriver.screenTexts(page).toString(), AppDriver.screenTexts(page).contains("Play"));
        page.findViewById(R.id.header_play).performClick();
        // The mode changes on the click itself, before playback has started again.
        assertEquals(MobilePlaybackFragment.PlaybackMode.FULL_SCREEN, player.getPlaybackMode());
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
    }

    @Test
    public void withTrackGuideModePlayPlaysTheMovieInlineAboveItsPage() {
        MovieDetailsActivity page = DetailsTest.open("amarillotv://app/details/movie/vod/vod-205?isDeepLink=false", MovieDetailsActivity.class);
        DetailsTest.runUntilShown(page, "The Long Field");
        // Changes the loaded configuration in place after the page has opened. Play reads it, so
        // the movie plays inline.
        AppManager.configManager.getConfig().getAsJsonObject("feature_flags").addProperty("track_guide_mode", true);

        page.findViewById(R.id.header_play).performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        assertEquals(MobilePlaybackFragment.PlaybackMode.INLINE, page.inlinePlayer.fragment.getPlaybackMode());
        AppDriver.runUntil(() -> false, 500);
        List<String> texts = AppDriver.screenTexts(page);
        // The page's synopsis and Play stay on screen together with the player's Close.
        assertTrue(texts.toString(), texts.contains("Close") && texts.contains("A farming family weathers one long summer.") && texts.contains("Play"));
    }

    static void tap(View view) {
        // Down and up share the down time t and come 50 ms apart at the view's centre, so the view
        // gets a short tap through its touch handling.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int state() {
        MediaSessionHolder holder = MediaSessionHolder.getInstance();
        // -1 means no controller or no state yet. No PlaybackStateCompat state constant is
        // negative, so -1 never equals a real state.
        return holder.mediaController == null || holder.mediaController.getPlaybackState() == null
                ? -1 : holder.mediaController.getPlaybackState().getState();
    }
}
