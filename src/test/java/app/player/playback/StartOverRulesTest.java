/*
 * Checks the timeshift window of a live session and the start-over decision built on it.
 * liveSession leases a session and replaces its sessionModel with a hand-built LIVE model whose
 * current item comes from the named channel and carries the given program, so nothing has to play.
 * The window works in milliseconds from ServerClock while program times are seconds, which is why
 * the clock is divided by 1000 before programs are built. The static
 * StartOverController.expiredShown flag outlives a test and is reset after each one.
 */
package app.player.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.ServerClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import app.ContentDataFactory;
import app.channel.model.Channel;
import app.playback.policy.MediaSessionHolder;
import app.player.model.SessionModel;
import app.player.timeshift.MediaSessionProvider;
import app.player.timeshift.PlaybackSession;

/**
 * The timeshift window of a live session (channel or configured buffer, in seconds, off a
 * millisecond position) and the start-over rules built on it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartOverRulesTest {
    private MediaSessionProvider.SessionLease lease;

    @After
    public void release() {
        if (lease != null) {
            lease.release();
        }
        // The expired dialog is shown only while this flag is clear; leaving it set would hide the
        // dialog from a later test.
        StartOverController.expiredShown = false;
    }

    @Test
    public void theTimeshiftWindowStartsTheChannelsOrTheConfiguredDurationBeforeNow() {
        PlaybackSession session = liveSession("ch-103", null);
        // The configured 1800 s is the fallback for channels that have no timeshift of their own.
        AppManager.configManager.getConfig().addProperty("timeshift_buffer_duration_secs", 1800);
        long nowMs = ServerClock.getInstance().getCurrentTime();
        Channel movies = AppManager.getModels().channels().getChannel("ch-103");   // 3600 s of timeshift
        Channel sports = AppManager.getModels().channels().getChannel("ch-102");   // none of its own
        // Worked: ch-103 keeps 3600 s, so the start is nowMs minus 3,600,000 ms; ch-102 falls back
        // to 1800 s, giving nowMs minus 1,800,000 ms. The 2000 ms delta covers the clock moving on
        // between reading nowMs and the computation.
        assertEquals(nowMs - 3_600_000L, session.timeshift.computeTimeshiftStart(movies), 2000L);
        assertEquals(nowMs - 1_800_000L, session.timeshift.computeTimeshiftStart(sports), 2000L);
    }

    @Test
    public void startOverRunsForAProgramInsideTheWindowAndIsExpiredOutsideIt() {
        long now = ServerClock.getInstance().getCurrentTime() / 1000L;
        AtomicInteger startedOver = new AtomicInteger();
        AtomicInteger expired = new AtomicInteger();

        // City News keeps two hours: a program that began 30 minutes ago can start over.
        PlaybackSession session = liveSession("ch-101", program("ch-101", now - 1800, now + 1800));
        // The program began at now minus 1800 s, inside a window that reaches back to now minus
        // 7200 s, so tryStartOver returns true and runs the first callback once.
        assertTrue(StartOverController.INSTANCE.tryStartOver(startedOver::incrementAndGet, expired::incrementAndGet, session));
        assertEquals(1, startedOver.get());
        // Passes when either no dialog was ever made or none is showing.
        assertTrue(AppDriver.shownDialog() == null || !AppDriver.shownDialog().isShowing());

        // One that began three hours ago has left the window: the "expired" dialog, once.
        session.sessionModel.currentPlayingItem.program = program("ch-101", now - 3 * 3600, now + 600);
        assertFalse(StartOverController.INSTANCE.tryStartOver(startedOver::incrementAndGet, expired::incrementAndGet, session));
        // Lets the dialog appear before it is looked up.
        AppDriver.runUntil(() -> false, 300);
        Dialog dialog = AppDriver.shownDialog();
        assertNotNull(dialog);
        assertTrue(AppDriver.visibleTexts(dialog.getWindow().getDecorView()).toString(),
                AppDriver.visibleTexts(dialog.getWindow().getDecorView()).contains("Start over expired"));
        assertEquals(1, startedOver.get());
        dialog.dismiss();
        AppDriver.runUntil(() -> false, 300);
        // The expired callback is counted only after the dialog has been dismissed and work has
        // run, and it must have run exactly once.
        assertEquals(1, expired.get());
    }

    private PlaybackSession liveSession(String channelId, ProgramData program) {
        Activity main = AppDriver.signInAndOpenMain();
        lease = MediaSessionHolder.getInstance().createSession(main, new FrameLayout(main), "StartOverRulesTest", () -> true);
        PlaybackSession session = lease.getSession();
        SessionModel model = new SessionModel();
        model.mediaType = MediaConstants.MEDIA_TYPE.LIVE;
        ContentData item = ContentDataFactory.fromChannel(AppManager.getModels().channels().getChannel(channelId));
        item.program = program;
        model.currentPlayingItem = item;
        // Replaces the session's own model, so the rules see exactly this item and program without
        // any playback.
        session.sessionModel = model;
        return session;
    }

    /**
     * Times are in seconds and duration is end minus start; start-over is enabled, so only the
     * window decides. The id joins the channel id and the start, as in ch-101- followed by the
     * start.
     */
    private static ProgramData program(String channelId, long start, long end) {
        ProgramData program = new ProgramData();
        program.id = channelId + "-" + start;
        program.channel_id = channelId;
        program.start_time = start;
        program.end_time = end;
        program.duration = end - start;
        program.is_startover_enabled = true;
        return program;
    }
}
