package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.PlaybackStateCompat;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.mobile.details.MovieDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import app.playback.policy.MediaSessionHolder;

/**
 * Issue 17: measurement while a movie plays in the phone player: the Nielsen SDK and Adobe's video
 * heartbeat get the calls of the playback (their stand-ins log what they receive). Pause and stop are not
 * tried here: under Robolectric the media session's transport controls do not reach the session.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** Opens the movie's page and plays it full screen until it plays a moment. */
    private static void play(String vodId) {
        MovieDetailsActivity page = DetailsTest.open("amarillotv://app/details/movie/vod/" + vodId + "?isDeepLink=false",
                MovieDetailsActivity.class);
        AppDriver.runUntil(() -> page.findViewById(R.id.header_play).isShown(), 10000);
        page.findViewById(R.id.header_play).performClick();
        assertTrue(AppDriver.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 10000));
        AppDriver.runUntil(() -> false, 1500);
    }

    private static int state() {
        MediaSessionHolder holder = MediaSessionHolder.getInstance();
        return holder.mediaController == null || holder.mediaController.getPlaybackState() == null
                ? -1 : holder.mediaController.getPlaybackState().getState();
    }

    private static List<String> calls(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static boolean called(List<String> calls, String start) {
        return calls.stream().anyMatch(call -> call.startsWith(start));
    }

    @Test
    public void nielsenGetsPlayMetadataAndPlayheadForAMovieWhoseMetadataAsksForIt() {
        StandInApp.server.setConfigValue("enable_nielsen_logging", true);
        play("vod-201");

        List<String> calls = calls("NielsenAppSdkStandIn");
        assertTrue(calls.toString(), calls.contains("play {\"channelName\":\"The Lighthouse Keeper\",\"mediaURL\":\"\"}"));
        assertTrue(calls.toString(), calls.contains("loadMetadata {\"type\":\"content\",\"adModel\":\"1\"}"));
        assertTrue(calls.toString(), called(calls, "setPlayheadPosition "));
    }

    @Test
    public void nielsenGetsNothingForAMovieWhoseMetadataDoesNotAskForIt() {
        StandInApp.server.setConfigValue("enable_nielsen_logging", true);
        play("vod-202");

        List<String> calls = calls("NielsenAppSdkStandIn");
        assertTrue(calls.toString(), called(calls, "init "));
        assertTrue(calls.toString(), calls.stream().noneMatch(call -> call.startsWith("play") || call.startsWith("setPlayhead")));
    }

    @Test
    public void adobeHeartbeatStartsASessionWithTheMovieAndTracksItsPlay() {
        StandInApp.server.setFeatureFlag("enable_adobe_logging", true);
        play("vod-201");

        List<String> calls = calls("MediaHeartbeatStandIn");
        assertTrue(calls.toString(), called(calls, "trackSessionStart {name=The Lighthouse Keeper, id=vod-201, length=5400.0, streamType=vod"));
        String start = calls.stream().filter(call -> call.startsWith("trackSessionStart")).findFirst().get();
        assertTrue(start, start.contains("a.media.asset=vod-201") && start.contains("a.media.genre=[Drama]"));
        assertTrue(calls.toString(), called(calls, "trackPlay at "));
    }
}
