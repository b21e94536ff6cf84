/*
 * Plays live channels through a session leased from MediaSessionHolder and checks how blackouts
 * answered by the StandInApp server change playback. ch-103 plays its alternate manifest and shows
 * a toast, ch-201 pauses under a text overlay attached to the test's frame, and ch-101 plays its
 * own manifest without any blackout request. Each test calls playLive first, which signs in,
 * builds the frame and stores the lease, and release hands the lease back after every test.
 * Loading, authorising and the blackout lookup finish asynchronously, so each check waits through
 * AppDriver.runUntil.
 */
package app.player.blackout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.FrameLayout;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.deeplink.DeepLinks;
import app.playback.policy.MediaSessionHolder;
import app.player.timeshift.MediaSessionProvider;
import app.player.timeshift.PlaybackSession;

/**
 * Blackouts of the channel being played, from the backend stand-in: an alternate stream
 * replaces the channel's, or a message is laid over the paused video; the partial-blackout toast.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackoutTest {
    /**
     * Set by playLive and released in release; it stays null if a test fails before a session
     * exists, hence the null check there.
     */
    private MediaSessionProvider.SessionLease lease;
    /**
     * The container given to createSession; the text-blackout tests compare the overlay's parent
     * to it and read the visible texts from it.
     */
    private FrameLayout frame;

    @After
    public void release() {
        if (lease != null) {
            lease.release();
        }
    }

    @Test
    public void aMediaBlackoutSwitchesToTheAlternateStream() {
        PlaybackSession session = playLive("ch-103");
        // The alternate id m-103-alt is checked at both ends: in the manifest path the player got
        // and, on the next line, in the request URI's alternate_media_id parameter.
        assertTrue(AppDriver.runUntil(() -> session.player != null && session.player.manifestUrl.endsWith("/live/m-103-alt/manifest.mpd")
                && session.playbackModel.state == State.PLAYING, 15000));
        assertEquals("m-103-alt", session.request.uri.getQueryParameter("alternate_media_id"));
        assertTrue(session.isInBlackout());
        assertEquals("Some controls are not available during this program.", ShadowToast.getTextOfLatestToast());
        assertTrue(StandInApp.server.requests().contains("GET /blackouts"));
    }

    @Test
    public void aTextBlackoutShowsItsMessageOverThePausedVideo() {
        PlaybackSession session = playLive("ch-201");
        // All three conditions are awaited together (overlay created, attached and the controller
        // paused), because each becomes true at its own moment.
        assertTrue(AppDriver.runUntil(() -> session.blackoutOverlay != null && session.blackoutOverlay.getParent() != null
                && session.mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED, 15000));
        assertEquals(frame, session.blackoutOverlay.getParent());
        assertTrue(AppDriver.visibleTexts(frame).toString(),
                AppDriver.visibleTexts(frame).contains("This program is not available in your area."));
        // A text blackout keeps the request on the channel itself: refId stays ch-201 and
        // alternateId is empty, unlike ch-103, where an alternate stream is asked for.
        assertEquals("ch-201", session.request.refId);
        assertTrue(session.request.alternateId.isEmpty());
    }

    @Test
    public void aBlackedOutChannelsMessageGoesWithItToAMovieAndToAChannelWithAnAlternateStream() {
        PlaybackSession session = playLive("ch-201");
        assertTrue(AppDriver.runUntil(() -> session.blackoutOverlay != null && session.blackoutOverlay.getParent() != null, 15000));
        // Switching the same session to a movie must drop the overlay, so the wait below also
        // requires blackoutOverlay to become null.
        assertTrue(session.authorizeAndStartPlaybackForUri(DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.VOD, "vod-203", 0), null));
        assertTrue(AppDriver.runUntil(() -> session.player != null && session.player.manifestUrl.endsWith("/vod/vod-203/manifest.mpd")
                && session.playbackModel.state == State.PLAYING && session.blackoutOverlay == null, 15000));
        assertFalse(AppDriver.visibleTexts(frame).contains("This program is not available in your area."));

        assertTrue(session.authorizeAndStartPlaybackForUri(DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.LIVE, "ch-201", 0), null));
        assertTrue(AppDriver.runUntil(() -> session.blackoutOverlay != null && session.blackoutOverlay.getParent() != null, 15000));
        // From ch-201 with its overlay back, straight to ch-103: the overlay must go again,
        // because ch-103's blackout is an alternate stream and not a message.
        assertTrue(session.authorizeAndStartPlaybackForUri(DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.LIVE, "ch-103", 0), null));
        assertTrue(AppDriver.runUntil(() -> session.player != null && session.player.manifestUrl.endsWith("/live/m-103-alt/manifest.mpd")
                && session.playbackModel.state == State.PLAYING && session.blackoutOverlay == null, 15000));
        assertFalse(AppDriver.visibleTexts(frame).contains("This program is not available in your area."));
    }

    @Test
    public void aChannelWithoutBlackoutsPlaysAsIs() {
        PlaybackSession session = playLive("ch-101");
        assertTrue(AppDriver.runUntil(() -> session.playbackModel.state == State.PLAYING, 10000));
        // A condition that is never true just lets 1.5 s of work run, so a late blackout lookup
        // has time to show before the negative checks below.
        AppDriver.runUntil(() -> false, 1500);
        assertFalse(session.isInBlackout());
        assertTrue(session.player.manifestUrl.endsWith("/live/m-101/manifest.mpd"));
        assertTrue(session.blackoutOverlay == null);
        assertFalse(StandInApp.server.requests().contains("GET /blackouts"));
    }

    /**
     * Overwrites frame and lease, so it is called once per test; later channel changes go through
     * authorizeAndStartPlaybackForUri on the returned session.
     */
    private PlaybackSession playLive(String channelId) {
        Activity main = AppDriver.signInAndOpenMain();
        frame = new FrameLayout(main);
        lease = MediaSessionHolder.getInstance().createSession(main, frame, "BlackoutTest", () -> true);
        PlaybackSession session = lease.getSession();
        assertNotNull(session);
        assertTrue(session.authorizeAndStartPlaybackForUri(DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.LIVE, channelId, 0), null));
        return session;
    }
}
