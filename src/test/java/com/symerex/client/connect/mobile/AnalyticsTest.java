/*
 * Plays movies in the phone player under Robolectric and reads what the measurement SDKs received
 * from the messages logged under the tags NielsenAppSdkStandIn and MediaHeartbeatStandIn, which
 * ShadowLog captures. Each test first switches measurement on, Nielsen through a server config
 * value and Adobe through a feature flag. It then starts playback through PlayerJobsTest.play and
 * waits on the media session's state. pauseAndResume and a seek to one second before the end drive
 * the stop, pause, play and completion calls. The Nielsen checks compare exact message strings, so
 * any change in how those calls are logged breaks them.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import app.playback.policy.MediaSessionHolder;

/**
 * Measurement while a movie plays in the phone player: the Nielsen SDK and Adobe's video
 * heartbeat get the calls of the playback (their stand-ins log what they receive). The movie vod-201's
 * stream carries three ID3 tags in its first second (stubs/data/vod.json stream_events).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** Plays the movie from its page until it has played 1.5 s. */
    private static MobilePlaybackFragment play(String vodId, String title) {
        // Opens the movie's page and starts playback through the shared helper in PlayerJobsTest.
        MobilePlaybackFragment player = PlayerJobsTest.play(vodId, title);
        // Waits up to 10 s for the media session to report playing, and fails the test if it never
        // does.
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        // A condition that never holds makes runUntil a plain 1.5 s run of the looper, long enough
        // for the three ID3 tags of the first second.
        AppDriver.runUntil(() -> false, 1500);
        return player;
    }

    private static int state() {
        MediaSessionHolder holder = MediaSessionHolder.getInstance();
        // Returns -1 while there is no controller or no playback state, so the waits can poll
        // before the session exists without a NullPointerException.
        return holder.mediaController == null || holder.mediaController.getPlaybackState() == null
                ? -1 : holder.mediaController.getPlaybackState().getState();
    }

    private static List<String> calls(String tag) {
        // Each call builds a fresh list of the messages logged so far, so the lambdas that call it
        // see new entries.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static boolean called(List<String> calls, String start) {
        return calls.stream().anyMatch(call -> call.startsWith(start));
    }

    /** Pauses from the player's controls and plays on. */
    private static void pauseAndResume(MobilePlaybackFragment player) {
        PlayerJobsTest.tap(player.getView());
        // A tap shows the controls, and the wait ends once activeControls exists and is visible;
        // its result is not asserted.
        AppDriver.runUntil(() -> player.activeControls != null && player.activeControls.getVisibility() == View.VISIBLE, 3000);
        // The same button toggles: the first click pauses, the second resumes, and each is checked
        // through the session state.
        player.activeControls.playPauseBtn.performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, 3000));
        player.activeControls.playPauseBtn.performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 3000));
    }

    @Test
    public void nielsenGetsPlayMetadataPlayheadId3StopAndEndForAMovieWhoseMetadataAsksForIt() {
        // Nielsen measurement is switched on in the server config before the movie is played.
        StandInApp.server.setConfigValue("enable_nielsen_logging", true);
        MobilePlaybackFragment player = play("vod-201", "The Lighthouse Keeper");

        List<String> calls = calls("NielsenAppSdkStandIn");
        // The play call carries the title as channelName and an empty mediaURL.
        assertTrue(calls.toString(), calls.contains("play {\"channelName\":\"The Lighthouse Keeper\",\"mediaURL\":\"\"}"));
        assertTrue(calls.toString(), calls.contains("loadMetadata {\"type\":\"content\",\"adModel\":\"1\"}"));
        assertTrue(calls.toString(), called(calls, "setPlayheadPosition "));
        // A Nielsen tag goes from its marker on, 249 characters at most; a tag without the marker is not sent.
        assertTrue(calls.toString(), calls.stream().anyMatch(call -> call.startsWith("sendID3 www.nielsen.com/amarillo-local/vod-201/a1b2")
                && call.length() == "sendID3 ".length() + 249));
        // A tag shorter than the limit is sent whole.
        assertTrue(calls.toString(), calls.contains("sendID3 www.nielsen.com/amarillo-local/vod-201/short"));
        // The tag whose text holds ad-marker is never forwarded.
        assertTrue(calls.toString(), calls.stream().noneMatch(call -> call.contains("ad-marker")));

        pauseAndResume(player);
        // The pause alone has to produce the stop call.
        assertTrue(calls("NielsenAppSdkStandIn").contains("stop"));
        // Seeks to 5,399,000 ms, one second before the 5400 s length the heartbeat reports, so the
        // movie ends within the wait.
        player.controlsPresenter.seekTo(5400_000L - 1000L);
        assertTrue(AppDriver.runUntil(() -> calls("NielsenAppSdkStandIn").contains("end"), 10000));
    }

    @Test
    public void nielsenGetsNothingForAMovieWhoseMetadataDoesNotAskForIt() {
        StandInApp.server.setConfigValue("enable_nielsen_logging", true);
        play("vod-202", "Northern Rivers");

        List<String> calls = calls("NielsenAppSdkStandIn");
        // init is still called, but the movie's metadata keeps every play and playhead call from
        // being sent.
        assertTrue(calls.toString(), called(calls, "init "));
        assertTrue(calls.toString(), calls.stream().noneMatch(call -> call.startsWith("play") || call.startsWith("setPlayhead")));
    }

    @Test
    public void adobeHeartbeatTracksTheMoviesSessionPlayPauseAndCompletion() {
        // Adobe is switched on by a feature flag, unlike Nielsen's config value.
        StandInApp.server.setFeatureFlag("enable_adobe_logging", true);
        MobilePlaybackFragment player = PlayerJobsTest.play("vod-201", "The Lighthouse Keeper");
        // Waiting for the first trackPlay means the session start and first buffer event logged
        // before it are already present.
        assertTrue(AppDriver.runUntil(() -> called(calls("MediaHeartbeatStandIn"), "trackPlay at "), 10000));

        List<String> calls = calls("MediaHeartbeatStandIn");
        assertTrue(calls.toString(), called(calls, "trackSessionStart {name=The Lighthouse Keeper, id=vod-201, length=5400.0, streamType=vod"));
        // The assertion above ensures a trackSessionStart exists, so get() finds one.
        String start = calls.stream().filter(call -> call.startsWith("trackSessionStart")).findFirst().get();
        // The session start carries the asset id, the genre list and the rating as a.media context
        // data.
        assertTrue(start, start.contains("a.media.asset=vod-201") && start.contains("a.media.genre=[Drama]")
                && start.contains("a.media.rating=PG-13"));
        assertTrue(calls.toString(), calls.contains("trackEvent BufferComplete")); // the stream's first load

        pauseAndResume(player);
        assertTrue(called(calls("MediaHeartbeatStandIn"), "trackPause at "));
        // Playing on after the pause tracks play again.
        assertTrue(AppDriver.runUntil(() -> calls("MediaHeartbeatStandIn").stream().filter(call -> call.startsWith("trackPlay at ")).count() >= 2, 5000));
        player.controlsPresenter.seekTo(5400_000L - 1000L);
        // Once trackComplete appears, trackSessionEnd must already be logged as well.
        assertTrue(AppDriver.runUntil(() -> calls("MediaHeartbeatStandIn").contains("trackComplete"), 10000));
        assertTrue(calls("MediaHeartbeatStandIn").contains("trackSessionEnd"));
    }

    @Test
    public void adobeHeartbeatTracksAStreamThatFailsAsAnErrorWithItsCode() {
        StandInApp.server.setFeatureFlag("enable_adobe_logging", true);
        // The manifest request answers 404, so the player fails and the heartbeat receives
        // trackError with that HTTP code.
        StandInApp.server.failPath("/vod/vod-201/manifest.mpd", 404);
        PlayerJobsTest.play("vod-201", "The Lighthouse Keeper");
        assertTrue(calls("MediaHeartbeatStandIn").toString(),
                AppDriver.runUntil(() -> calls("MediaHeartbeatStandIn").contains("trackError 404"), 10000));
    }
}
