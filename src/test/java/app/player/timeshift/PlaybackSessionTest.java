/*
 * Drives PlaybackSession through deep-link URIs: authorizeAndStartPlaybackForUri returns once the
 * request is taken, then loading, authorisation and the player start run asynchronously until
 * playbackModel.state reaches PLAYING or ERROR. Tests inject server failures with failPath and
 * check the recorded requests, the player's manifest and start position, and the media controller
 * state. release clears failures before giving the lease back, so an injected failure cannot reach
 * the next test.
 */
package app.player.timeshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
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

import app.deeplink.DeepLinks;
import app.playback.policy.MediaSessionHolder;
import app.playback.policy.PlaybackClock;

/**
 * The session engine (PlaybackSession) parses playback URIs, loads the model from the
 * backend stand-in, clamps the start, gets the manifest URL, authorises and plays through the
 * player stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSessionTest {
    private MediaSessionProvider.SessionLease lease;

    @After
    public void release() {
        // Failures are cleared first, even when a test ends early, so the next test's sign-in and
        // loading are not refused.
        StandInApp.server.clearFailures();
        if (lease != null) {
            lease.release();
        }
    }

    @Test
    public void aVodUriLoadsTheModelClampsTheStartAndPlaysTheManifest() {
        PlaybackSession session = newSession();
        // 9000 s asked of a 5400 s movie: it starts at its last second.
        assertTrue(session.authorizeAndStartPlaybackForUri(DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.VOD, "vod-201", 9000), null));
        assertTrue(AppDriver.runUntil(() -> session.playbackModel.state == State.PLAYING, 10000));

        assertEquals("The Lighthouse Keeper", session.getContentData().name);
        // Worked: 9000 s exceeds the 5400 s length, so the start is clamped to 5400 minus 1, which
        // is 5399 s, the last whole second.
        assertEquals(5399L, session.player.params.startPosition);
        assertTrue(session.player.manifestUrl, session.player.manifestUrl.endsWith("/vod/vod-201/manifest.mpd"));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.mediaController.getPlaybackState().getState());
        // Both the content lookup and the authorisation have to reach the server for the movie to
        // play.
        assertTrue(StandInApp.server.requests().contains("GET /vod/vod-201"));
        assertTrue(StandInApp.server.requests().contains("POST /playback/authorize"));
    }

    @Test
    public void switchToLivePlaysTheChannelAtTheLivePoint() {
        PlaybackSession session = newSession();
        assertTrue(session.authorizeAndStartPlaybackForUri(DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.VOD, "vod-201", 60), null));
        assertTrue(AppDriver.runUntil(() -> session.playbackModel.state == State.PLAYING, 10000));

        com.symerex.client.rest.data.ProgramData program = new com.symerex.client.rest.data.ProgramData();
        // Program times are seconds, so the millisecond server time is divided by 1000.
        long now = com.symerex.client.util.ServerClock.getInstance().getCurrentTime() / 1000L;
        program.channel_id = "ch-102";
        program.start_time = now - 600;
        program.end_time = now + 1200;
        // The program began 600 s ago; passing now as the position asks for the live point rather
        // than the program start.
        session.switchToLive(program, now);
        assertTrue(AppDriver.runUntil(() -> session.playbackModel.state == State.PLAYING
                && session.sessionModel.mediaType == MediaConstants.MEDIA_TYPE.LIVE, 10000));
        assertEquals("Harbor Sports", session.getContentData().channel.name);
        assertTrue(session.player.manifestUrl.endsWith("/live/m-102/manifest.mpd"));
        // The clock position is in seconds and may be up to 30 s from now, leaving room for the
        // time spent switching.
        assertTrue(Math.abs(PlaybackClock.getCurrentPosition(session) - now) < 30);
    }

    @Test
    public void aStreamLimitRefusalEndsInAnErrorWithTheServiceCode() {
        // Requests on /playback are answered with 412, so authorisation is refused.
        StandInApp.server.failPath("/playback", 412);
        PlaybackSession session = newSession();
        assertTrue(session.authorizeAndStartPlaybackForUri(DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.VOD, "vod-201", 0), null));
        assertTrue(AppDriver.runUntil(() -> session.playbackModel.state == State.ERROR, 10000));

        PlaybackStateCompat state = session.mediaController.getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_ERROR, state.getState());
        Bundle extras = state.getExtras();
        assertNotNull(extras);
        // The HTTP status reaches the media controller as the ERRORCODE extra of the error state.
        assertEquals(412L, extras.getLong("ERRORCODE"));
        // The refusal comes before any player is created.
        assertTrue(session.player == null);
    }

    @Test
    public void anUnknownChannelIsAnErrorAndNoPlayerStarts() {
        PlaybackSession session = newSession();
        assertTrue(session.authorizeAndStartPlaybackForUri(DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.LIVE, "ch-999", 0), null));
        assertTrue(AppDriver.runUntil(() -> session.playbackModel.state == State.ERROR, 10000));
        // The failure reason names the unknown channel id; the message is also shown if the
        // assertion fails.
        assertTrue(session.getFailureReason(), session.getFailureReason().contains("ch-999"));
        assertTrue(session.player == null);
    }

    @Test
    public void aManifestUrlThatCannotBeMadeLeavesTheSessionFreeForTheNextRequest() {
        // No URL template can be had, at the start either.
        StandInApp.server.failPath("/templates", 500);
        PlaybackSession session = newSession();
        Uri channel = DeepLinks.getPlaybackUri(MediaConstants.MEDIA_TYPE.LIVE, "ch-102", -1);
        // Without a template no manifest URL can be built, and the call throws at once instead of
        // ending in the ERROR state.
        assertThrows(IllegalStateException.class, () -> session.authorizeAndStartPlaybackForUri(channel, null));
        StandInApp.server.clearFailures();
        // The same URI is sent again once templates are served; reaching PLAYING shows the failed
        // attempt left the session ready for a new request.
        assertTrue(session.authorizeAndStartPlaybackForUri(channel, null));
        assertTrue(AppDriver.runUntil(() -> session.playbackModel.state == State.PLAYING, 10000));
    }

    /**
     * Signs in again for every test and keeps the lease for release.
     */
    private PlaybackSession newSession() {
        Activity main = AppDriver.signInAndOpenMain();
        FrameLayout frame = new FrameLayout(main);
        lease = MediaSessionHolder.getInstance().createSession(main, frame, "PlaybackSessionTest", () -> false);
        return lease.getSession();
    }
}
