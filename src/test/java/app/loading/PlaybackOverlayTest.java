package app.loading;

import static app.loading.TvPlaybackTest.navigator;
import static app.loading.TvPlaybackTest.open;
import static app.loading.TvPlaybackTest.playing;
import static app.loading.TvPlaybackTest.press;
import static app.loading.TvPlaybackTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.playback.policy.PlaybackClock;
import app.player.timeshift.PlaybackSession;
import app.tv.ui.fragment.BaseTvFragment;

/**
 * Issue 13: the playback overlay on the remote's keys, its options, start over and the quick
 * channel info, while content plays on TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class PlaybackOverlayTest {

    private static BaseTvFragment current(TvMainActivity tv) {
        return navigator(tv).mCurrentFragment;
    }

    private static TvMainActivity watchLive(String deepLink, String name) {
        TvMainActivity tv = open(deepLink);
        TvPlaybackTest.await(tv, () -> playing(name) && navigator(tv).mLoadingFragment.isHidden(), 20000);
        // City Desk, on air on City News, can start over: the hint shows and goes by itself (3 s).
        assertTrue(AppDriver.runUntil(() -> tv.findViewById(R.id.tv_snack_bar).getVisibility() == View.GONE, 6000));
        return tv;
    }

    @Test
    public void centerOpensTheOverlayWherePlayPauseWorksAndFastForwardOnLiveIsRefused() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        assertTrue(AppDriver.screenTexts(tv).toString(), AppDriver.screenTexts(tv).contains("Info"));
        press(tv, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(tv.getString(R.string.playback_control_ff_not_allowed_msg), ShadowToast.getTextOfLatestToast());
        press(tv, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(AppDriver.runUntil(() -> session().playbackModel.state == State.PAUSED, 5000));
        press(tv, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(AppDriver.runUntil(() -> session().playbackModel.state == State.PLAYING
                && !(current(tv) instanceof PlaybackOverlayFragment), 5000));
    }

    @Test
    public void fastForwardStepsAMovieTwelveSecondsAndTheMoviePlaysOnFromThere() {
        TvMainActivity tv = open(null);
        TvPlaybackTest.playRecent(tv, 2, "The Lighthouse Keeper");
        press(tv, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        PlaybackOverlayFragment overlay = (PlaybackOverlayFragment) current(tv);
        int before = overlay.seekBar.getProgress();
        press(tv, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(before + 12000, overlay.seekBar.getProgress());
        // CENTER closes the overlay and the player goes on from the chosen point.
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> session().playbackModel.state == State.PLAYING, 5000));
        assertTrue(String.valueOf(session().player.getCurrentPosition()), session().player.getCurrentPosition() >= (before + 12000) / 1000 - 2);
    }

    @Test
    public void liveButtonReturnsAPausedChannelToTheLivePoint() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000);
        press(tv, KeyEvent.KEYCODE_MEDIA_PAUSE);
        long now = com.symerex.client.util.ServerClock.getInstance().getCurrentTime() / 1000L;
        // Paused for a minute: the channel is behind live.
        AppDriver.runUntil(() -> false, 500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        PlaybackOverlayFragment overlay = (PlaybackOverlayFragment) current(tv);
        overlay.livePlaybackButton.performClick();
        assertTrue(AppDriver.runUntil(() -> playing("City News"), 10000));
        assertTrue(Math.abs(PlaybackClock.currentPosition(session()) - now) < 30);
    }

    /** Whether the session plays City Desk (on air on City News) from its start, as start over does. */
    private static boolean startedOver() {
        PlaybackSession session = session();
        return session != null && session.playbackModel.state == State.PLAYING && session.sessionModel.mediaType == MediaConstants.MEDIA_TYPE.RECORDING
                && Math.abs(PlaybackClock.currentPosition(session) - session.sessionModel.getRecording().recording_start_time) < 30;
    }

    @Test
    public void startOverHintShowsOnAProgramThatCanStartOverAndItsButtonStartsItOver() {
        TvMainActivity tv = open("amarillotv://app/action/play/live");
        View snackBar = tv.findViewById(R.id.tv_snack_bar);
        TvPlaybackTest.await(tv, () -> playing("City News") && snackBar.getVisibility() == View.VISIBLE, 15000);
        assertTrue(AppDriver.screenTexts(tv).toString(), AppDriver.screenTexts(tv).contains(tv.getString(R.string.start_over_hint)));
        tv.findViewById(R.id.snack_bar_button).performClick();
        assertEquals(View.GONE, snackBar.getVisibility());
        TvPlaybackTest.await(tv, PlaybackOverlayTest::startedOver, 15000);
        assertEquals("City Desk", session().getContentData().name);
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void optionRowsOfALongCenterPressPlayTheChosenOption() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        long now = android.os.SystemClock.uptimeMillis();
        tv.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        PlaybackOptionsOverlayFragment[] options = {null};
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOptionsOverlayFragment
                && (options[0] = (PlaybackOptionsOverlayFragment) current(tv)).optionsFragment != null
                && options[0].optionsFragment.getVerticalGridView() != null
                && options[0].optionsFragment.getVerticalGridView().getChildCount() > 0, 5000));
        // One row: City Desk from its start.
        assertEquals(1, options[0].optionsFragment.rowsAdapter.size());
        clickable(options[0].optionsFragment.getVerticalGridView().getChildAt(0)).performClick();
        TvPlaybackTest.await(tv, PlaybackOverlayTest::startedOver, 15000);
    }

    @Test
    public void restartOnAProgramOutsideTheTimeshiftWindowShowsStartOverExpired() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        press(tv, KeyEvent.KEYCODE_CHANNEL_UP);
        // Harbor Sports keeps no timeshift: its game, on for half an hour, can no longer start over.
        assertTrue(AppDriver.runUntil(() -> playing("Harbor Sports"), 15000));
        press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof PlaybackOverlayFragment, 5000));
        ((PlaybackOverlayFragment) current(tv)).restartButton.performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains(tv.getString(R.string.startover_expired_title)), 5000));
    }

    @Test
    public void channelUpShowsTheQuickChannelInfoThatClosesItselfAfterFiveSeconds() {
        TvMainActivity tv = watchLive("amarillotv://app/action/play/live", "City News");
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains("102 Harbor Sports"), 3000));
        assertTrue(AppDriver.runUntil(() -> !AppDriver.screenTexts(tv).contains("102 Harbor Sports"), 8000));
        assertFalse(app.client.connect.platform.tv.channel.quick.QuickChannelHelper.isInfoShowing(
                navigator(tv).mNavigationHost instanceof androidx.fragment.app.Fragment
                        ? ((androidx.fragment.app.Fragment) navigator(tv).mNavigationHost).getChildFragmentManager() : null));
    }
}
