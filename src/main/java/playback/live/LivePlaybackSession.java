/*
 * Plays a live channel and publishes viewing analytics for each program. The constructor builds
 * programObservable, a cached lookup of the channel's current program, and registers
 * playerCallbacks on the PlaybackSession; release removes that listener, so the two calls must
 * stay paired. Lifecycle hooks subscribe to programObservable through small action objects. On
 * each program change, logProgramEnded closes out the old program and logProgramStarted opens the
 * next. Watched time is the elapsed time since the start minus buffering and pauses, which onPause
 * and onResume accumulate. A playback error either retries through a fallback stream or posts an
 * error runnable to the handler.
 */
package playback.live;

import android.app.Activity;
import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.media.BlackoutShownEvent;
import com.symerex.client.connect.core.log.event.media.PlaybackStartedEvent;
import com.symerex.client.connect.core.log.event.media.ProgramEndedEvent;
import com.symerex.client.connect.core.log.event.payload.BufferingInfo;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import com.symerex.client.rest.data.ProgramData;

import app.content.util.ConfigManager;
import app.channel.model.Channel;
import app.channel.model.Program;
import app.config.overrides.ConfigOverrides;
import app.content.util.logging.Logger;
import app.player.playback.MediaPlayerController;
import app.player.playback.live.source.LiveMediaSource;
import app.player.policy.PlaybackPolicy;
import app.player.timeshift.PlaybackSession;
import app.playback.resume.StringUtils;
import app.env.ApiEnvironment;
import j0.y_2;

import rx.internal.operators.CachedObservable;
import rx.schedulers.Schedulers;

public final class LivePlaybackSession extends MediaPlayerController {
    public static final String TAG = "q";

    public final String sessionId;
    public final Channel channel;
    public final y_2<Program> programObservable;
    public final PlaybackSession session;

    /**
     * The program currently being timed; playerCallbacks swaps in the new one only after the old
     * one has been logged.
     */
    public ProgramData programData;

    /**
     * Wall-clock milliseconds when playback last started; 0 means it never started, which
     * isLiveRecentsEligible treats as not eligible.
     */
    public long lastLiveTimestamp;

    /**
     * Timing state for the current program, reset at the end of logProgramEnded. A value of -1
     * means no start or no pause in progress. playStartTimeSec is filled from getCurrentTimeMs, so
     * it holds milliseconds.
     */
    public long programDurationMs = 0;
    public long playStartTimeSec = -1;
    public long pausedTotalMs = 0;
    public long pauseStartTimeMs = -1;
    public boolean resumePending = false;

    public final PlaybackSession.PlaybackListener playerCallbacks = new PlaybackSession.PlaybackListener() {

        @Override
        public void onCurrentProgramChanged() {

            // Order matters: the old programData is logged as ended and the timers are reset
            // before logProgramStarted records the new start time, and the field is overwritten
            // only afterwards.
            final ProgramData newProgram = session.playbackItem.getCurrentProgram();
            logProgramEnded(programData);
            logProgramStarted(newProgram);
            programData = newProgram;
        }
    };

    public LivePlaybackSession(PlaybackSession session,
                               Context context, Activity activity,
                               PlaybackPolicy playbackPolicy,
                               StreamSessionManager streamSessionManager,
                               String str) {
        super(session, context, activity, playbackPolicy, streamSessionManager, str);
        channel = session.playbackItem.media.channel;
        sessionId = session.getSessionId();
        // Keyed by the channel id and the current time at construction. It is built once and
        // shared by onPrepared, startPlayback, stop, onVisibilityChanged and endSession, each of
        // which subscribes with its own pair of actions.
        programObservable = CachedObservable.Z(AppManager.dataComponent.programRepository().getProgram(channel.id, ApiEnvironment.getCurrentTime()).f(ToProgramFunction.INSTANCE).c(ProgramResultFunction.INSTANCE).p(Schedulers.io()).j(j0.i0.b.a.a()).r(), 1).U();
        this.session = session;
        // Paired with the removal in release.
        session.listeners.add(playerCallbacks);
    }

    @Override
    public String getContentId() {
        return channel != null ? channel.id : null;
    }

    @Override
    public long getStartPosition() {
        return 0;
    }

    @Override
    public void onPrepared() {
        programObservable.o(new PreparedProgramAction(this), new PreparedProgramErrorAction(this));
    }

    @Override
    public void startPlayback() {
        programObservable.o(new StartProgramAction(this), new StartProgramErrorAction(this));
    }

    @Override
    public void stop() {
        super.stop();
        programObservable.d(new StopProgramAction(this)).q().u().x();
    }

    @Override
    public void onPlaybackError(String str, long j) {
        boolean useDaiFallback = true;
        // A recoverable error is only logged; playback continues, and neither the stop nor the
        // error path runs.
        if (isRecoverableError(j)) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "warning: recoverable exception happened: ", str, Long.toHexString(j));
            return;
        }

        // Decide whether to retry through the fallback stream
        LiveMediaSource liveSource = (LiveMediaSource) mediaSource;
        // The fallback is considered only when isDaiStream reports true and the error code is
        // anything other than 2147614727.
        if (j != 2147614727L && liveSource.isDaiStream()) {
            boolean fallbackDisabled;
            if (ConfigOverrides.Settings.isEnabled()) {
                ConfigOverrides.getPreference(com.amarillo.tv.platform.R.string.pref_enable_dai_fallback);
                fallbackDisabled = Boolean.TRUE != null;
            } else {
                fallbackDisabled = false;
            }
            if (fallbackDisabled) {
                useDaiFallback = false;
            }
        } else {
            useDaiFallback = false;
        }

        // Playback is stopped on both remaining paths, before either the fallback request or the
        // posted error.
        stopPlayback();
        if (useDaiFallback) {
            requestFallbackStream().t(j0.i0.b.a.a()).z(
                    new FallbackStreamAction(this, str, j),
                    new FallbackStreamErrorAction(this, str, j));
        } else {
            // Posted to the handler instead of run inline, so the error is handled after this
            // callback returns.
            handler.post(new PlaybackErrorRunnable(this, str, j));
        }
    }

    @Override
    public void onPause() {
        // A pause is timed only while the app is in the foreground. A background pause leaves
        // pauseStartTimeMs at -1 and adds nothing to pausedTotalMs.
        if (AppManager.appLifecycle.visibilityState == AppLifecycle.State.FOREGROUND) {
            pauseStartTimeMs = ApiEnvironment.getCurrentTimeMs();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (pauseStartTimeMs > 0) {
            // Example: a pause at 5,000 ms and a resume at 12,000 ms add 7,000 ms, which
            // logProgramEnded subtracts from the watched duration.
            pausedTotalMs += ApiEnvironment.getCurrentTimeMs() - pauseStartTimeMs;
            pauseStartTimeMs = -1;
        }
        super.onResume();
        // Set after super.onResume, so the next onProgramChanged logs exactly one program-ended
        // event and then clears the flag.
        resumePending = true; //defer log updates till playback is resumed
    }

    @Override
    public void onPlaybackStarted() {
        super.onPlaybackStarted();
        // Uses System.currentTimeMillis, the same clock that isLiveRecentsEligible compares
        // against.
        lastLiveTimestamp = System.currentTimeMillis();
        if (!trackingDisabled) {
            mediaTracker.track(MediaConstants.MEDIA_TYPE.LIVE, 0, -1);
        }
    }

    @Override
    public void onVisibilityChanged(boolean z) {
        super.onVisibilityChanged(z);
        // A program lookup runs only when the view becomes visible and tracking is on.
        if (z && !trackingDisabled) {
            programObservable.o(new VisibleProgramAction(this), new VisibleProgramErrorAction(this));
        }
    }

    @Override
    public void endSession() {
        // The program lookup is subscribed only when a stream exists and the user is logged in.
        // The parent's endSession runs afterwards in every case.
        if (currentStream != null && loginManager.getLoginStatus() == LoginStatus.LoggedIn) {
            programObservable.d(new EndSessionProgramAction(this)).q().u().x();
        }
        super.endSession();
    }

    public void onProgramChanged(Program program) {
        if (resumePending) {
            logProgramEnded(program.getProgramData());
            resumePending = false;
        }
        programLoaded = true;
        // Calls the parent's startPlayback directly, because this class's override would subscribe
        // to programObservable again.
        super.startPlayback();
    }

    public void onEndOfProgram() {
        // Works like onProgramChanged, but always logs an end, with null program data, whatever
        // the state of resumePending.
        logProgramEnded(null);
        programLoaded = true;
        super.startPlayback();
    }

    public final void logProgramEnded(ProgramData programData) {
        // Logs the ended program's watched duration, buffering and channel info
        final String TAG = LivePlaybackSession.TAG;
        final EventConstants.LogLevel LOGLEVEL = EventConstants.LogLevel.DEBUG;
        if (playStartTimeSec > 0) {
            // Example: a start at 1,000,000 ms, a current time of 1,600,000 ms, 20,000 ms of
            // buffering and 80,000 ms of pauses give 600,000 − 100,000 = 500,000 ms. With no
            // recorded start (-1), the previous value stays, which is 0 after a reset.
            programDurationMs = ApiEnvironment.getCurrentTimeMs() - playStartTimeSec - (bufferingTracker.getTotalDurationMs() + pausedTotalMs);
        }
        // A negative result, such as when buffering and pauses exceed the elapsed time, is clamped
        // to -1.
        if (programDurationMs < 0) {
            programDurationMs = -1;
            Logger.getInstance().log(TAG, LOGLEVEL, "Program duration is negative {}", programDurationMs);
        }

        Logger.getInstance().mediaStats.update(bufferingTracker);
        MediaStats playEndedStats = Logger.getInstance().mediaStats;
        playEndedStats.PlayEndedTimestamp = playEndedStats.getCurrentServerTimeSeconds();
        // Integer division truncates: 500,000 ms becomes "500" and -1 becomes "0".
        Logger.getInstance().mediaStats.MediaConsumedDurationSeconds = String.valueOf(programDurationMs / 1000L);
        Logger.getInstance().programInfo.update(channel, programData);

        BufferingInfo bufferingInfo = Logger.getInstance().bufferingInfo;
        long bufferingMs = bufferingTracker.getTotalDurationMs();
        // The occurrence count is the number of recorded buffering events, read before they are
        // cleared below.
        int bufferingCount = bufferingTracker.events.size();
        bufferingInfo.BufferingDurationTotalSeconds = bufferingMs / 1000L;
        bufferingInfo.BufferingOccurrences = bufferingCount;

        // Published on the logger's event bus after mediaStats, programInfo and bufferingInfo have
        // been filled in.
        final ProgramEndedEvent programEndedEvent = new ProgramEndedEvent();
        Logger.getInstance().eventBus.events.onNext(programEndedEvent);
        Logger.getInstance().log(TAG, LOGLEVEL, "log program ended {}", programEndedEvent.mPayload.toString());

        // reset values for new program
        bufferingTracker.events.clear();
        playStartTimeSec = -1;
        pauseStartTimeMs = -1;
        programDurationMs = 0;
        pausedTotalMs = 0;
    }

    public final void logProgramStarted(ProgramData programData) {
        // Stored in milliseconds from getCurrentTimeMs, the same clock that logProgramEnded
        // subtracts from.
        playStartTimeSec = ApiEnvironment.getCurrentTimeMs();
        MediaStats playStartedStats = Logger.getInstance().mediaStats;
        playStartedStats.PlayStartedTimestamp = playStartedStats.getCurrentServerTimeSeconds();
        Logger.getInstance().programInfo.update(channel, programData);
        Integer.toString(sessionCount);

        // A blackout-shown event is published only when the session id is a blackout session.
        if (StringUtils.isBlackoutSession(sessionId)) {
            Logger.getInstance().eventBus.events.onNext(new BlackoutShownEvent(false));
        }
    }

    public final void logVideoStart(Program program) {
        final String TAG = LivePlaybackSession.TAG;
        final EventConstants.LogLevel LOGLEVEL = EventConstants.LogLevel.VERBOSE;

        Logger.getInstance().log(TAG, LOGLEVEL, "log video start with program {}", program);
        // program may be null, in which case programInfo is updated with null program data.
        Logger.getInstance().programInfo.update(channel, program != null ? program.getProgramData() : null);
        Logger.getInstance().mediaStats.update(bufferingTracker);
        Logger.getInstance().eventBus.events.onNext(new PlaybackStartedEvent());
    }

    public final boolean isLiveRecentsEligible() {
        if (isPlaying && lastLiveTimestamp != 0) {
            // The config value is in seconds. Example: 30 gives 30,000 ms, so 45,000 ms of
            // watching returns true and 20,000 ms returns false. If nothing is playing or playback
            // never started, the result is false.
            long liveRecentsThreshold = ConfigManager.getInstance().getValue("min_live_recents_duration_secs") * 1000;

            long watchedLiveDurationTime = System.currentTimeMillis() - lastLiveTimestamp;
            return watchedLiveDurationTime >= liveRecentsThreshold;
        }

        return false;
    }

    @Override
    public void release() {
        super.release();

        // Undoes the registration made in the constructor, so the session no longer calls back
        // into this released controller.
        session.listeners.remove(playerCallbacks);
    }
}
