/*
 * Feeds one playback session's player events into two outputs: the media session's playback state,
 * with positions in ms counted from originMs, and the session's PlaybackListener. Each state
 * change moves the session's flow model and restarts a one-second ticker on the main looper, which
 * republishes the position while the current player plays. The first PLAY of each player counts as
 * a start and reports its tracks; later ones count as resumes. A subscription to the caption
 * switch, made at construction, pushes caption changes to whichever player the session holds then.
 */
package app.player.timeshift;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;

import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.mediaengine.PlayerState;

import app.player.error.PlaybackError;
import app.player.playback.MediaPlayerController;
import playerkit.error.PlayerError;

/**
 * Routes the events of the session's current player into the media session's playback state
 * (positions in ms) and to the session's listeners.
 */
public class PlaybackEventsRouter implements MediaPlayerController.Listener {
    /**
     * The transport actions sent with every published state; the set is the same whatever the
     * state.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO;

    public final Context context;
    public final PlaybackSession session;
    public final PlaybackSession.PlaybackListener listener;
    /** Whether the current player has played yet, which tells a start from a resume. */
    private MediaPlayerController startedPlayer;
    /** While a player plays, its position (ms) goes to the media session and the listeners each second. */
    private final android.os.Handler ticker = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * The player that was last seen entering PLAY, or null after any other state. tick reads it to
     * decide whether to report and reschedule.
     */
    private MediaPlayerController playingPlayer;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Read once into a local so the null check, the identity check and the position read
            // all use the same player.
            MediaPlayerController player = playingPlayer;
            // Only the session's current player reports (a stopped or replaced one no longer does).
            if (player != null && player == session.player) {
                // Example: a live channel whose program started at 1,000 s (origin 1,000,000 ms),
                // with the player at 1,060 s, gives 1,060,000 − 1,000,000 = 60,000 ms.
                long positionMs = player.getCurrentPosition() * 1000L - originMs(session);
                // A repeat of the playing state moves the controls' seek head and time.
                publish(PlaybackStateCompat.STATE_PLAYING, positionMs);
                listener.onPlaybackPositionUpdate(positionMs);
                // Rescheduling happens only inside the check, so the tick chain ends by itself
                // once the player leaves PLAY or is replaced in the session.
                ticker.postDelayed(this, 1000L);
            }
        }
    };

    /** The session's hold on the caption switch, let go when the session is released. */
    public final rx.Subscription captions;

    public PlaybackEventsRouter(Context context, PlaybackSession session, PlaybackSession.PlaybackListener listener) {
        this.context = context;
        this.session = session;
        this.listener = listener;
        // Captions turned on or off (the caption list, the CAPTIONS key) show or hide them on the player.
        captions = app.playback.policy.ClosedCaptionManager.stateSubject.subscribe(enabled -> {
            MediaPlayerController player = session.player;
            // A caption change is not applied here while there is no player or no instance.
            // reportTracks later applies ClosedCaptionManager.enabled when a player starts.
            if (player != null && player.playerInstance != null) {
                player.playerInstance.setCaptionsEnabled(enabled);
            }
        });
    }

    @Override
    public void onPlayerStateChanged(MediaPlayerController player, PlayerState state) {
        // The position is read before the switch so every state published below carries where the
        // player stood at the change.
        long positionMs = player.getCurrentPosition() * 1000L - originMs(session);
        // Any pending tick is dropped first, so at most one tick chain runs. A new tick is posted
        // for every state, but it only reports when the line below set playingPlayer to a player
        // in PLAY.
        ticker.removeCallbacks(tick);
        playingPlayer = state == PlayerState.PLAY ? player : null;
        ticker.postDelayed(tick, 1000L);
        switch (state) {
            case OPENING:
                publish(PlaybackStateCompat.STATE_BUFFERING, positionMs);
                listener.onBufferingStarted();
                break;
            case PLAY:
                session.playbackModel.setState(State.PLAYING);
                publish(PlaybackStateCompat.STATE_PLAYING, positionMs);
                // startedPlayer tells a player's first PLAY from later ones. A player not yet seen
                // playing reports buffering end, start, video ready and its tracks. The same
                // player playing again after a pause reports only a resume.
                if (startedPlayer != player) {
                    startedPlayer = player;
                    listener.onBufferingEnded();
                    listener.onPlaybackStarted();
                    listener.onVideoReady();
                    reportTracks(player);
                } else {
                    listener.onResumed();
                }
                break;
            case PAUSE:
                session.playbackModel.setState(State.PAUSED);
                publish(PlaybackStateCompat.STATE_PAUSED, positionMs);
                listener.onPaused();
                break;
            case STOP:
                session.playbackModel.setState(State.STOPPED);
                publish(PlaybackStateCompat.STATE_STOPPED, positionMs);
                listener.onStopped();
                break;
            // Other player states publish nothing and leave the flow model as it is, although the
            // ticker was still reset above.
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(MediaPlayerController player, PlayerError error) {
        session.playbackModel.setState(State.ERROR);
        // Screens read the full code (and a diagnostic code) from the extras.
        android.os.Bundle extras = new android.os.Bundle();
        extras.putLong("ERRORCODE", error.code);
        // A player error has no diagnostic code, so the key holds an empty string and the extras
        // carry the same keys as after a failed load.
        extras.putString("DIAGNOSTIC_CODE", "");
        session.mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_ERROR, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                .setErrorMessage((int) error.code, error.message)
                .setExtras(extras)
                .build());
        // A player error comes with no throwable, so the PlaybackError's cause is null.
        PlaybackError playbackError = new PlaybackError(error.code, error.message, null);
        // The listener hears the error twice: once with the player's own PlayerError and once
        // through the general onError path.
        listener.onPlayerError(error, playbackError);
        listener.onError(playbackError);
    }

    /** The item played to its end: the end of media for the listeners. */
    @Override
    public void onPlayerEnded(MediaPlayerController player) {
        listener.onEndOfMedia();
        listener.onPlaybackError();
    }

    /** A seek of the player completed (a PIN-rated item asks for the PIN again). */
    @Override
    public void onPlayerSeekCompleted(MediaPlayerController player) {
        listener.onSeekCompleted();
    }

    /** Timed metadata (ID3) of the stream reached the position where it stands. */
    @Override
    public void onPlayerMetadata(MediaPlayerController player, byte[] data) {
        listener.onMetadataReceived(data);
    }

    /** The stream's audio tracks go to the listeners (the audio list); its text tracks make captions available. */
    private void reportTracks(MediaPlayerController player) {
        // No tracks are reported while the player has no instance, and captionsAvailable then
        // keeps its earlier value.
        playerkit.PlayerInstance instance = player.playerInstance;
        if (instance != null) {
            // captionsAvailable is a shared static flag. It follows the text tracks of the player
            // that most recently started.
            app.playback.policy.ClosedCaptionManager.captionsAvailable = !instance.getTextTracks().isEmpty();
            // Re-applies the caption switch's current value, so a player that starts after the
            // switch changed still shows or hides captions to match.
            instance.setCaptionsEnabled(app.playback.policy.ClosedCaptionManager.enabled);
            listener.onTracksChanged(instance.getAudioTracks(), instance.getSelectedAudioTrack());
        }
    }

    /**
     * Where the positions of the media session count from (ms of the player's clock): a live
     * channel's from the start of the program on air it was tuned with, as the controls, the
     * start-over link and the analytics read them; a recording's (a catch-up program's) from its
     * start, as the seek range reads it; other items from their own start (0).
     */
    public static long originMs(PlaybackSession session) {
        app.player.model.SessionModel model = session.sessionModel;
        // For recordings the recording's own start time comes first, then the current program's
        // start, then 0. The times are in seconds and are scaled here to ms.
        if (model != null && model.mediaType == com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.RECORDING) {
            com.symerex.client.rest.data.Recording recording = model.getRecording();
            com.symerex.client.rest.data.ProgramData program = model.getCurrentProgram();
            return recording != null ? recording.recording_start_time * 1000L : program != null ? program.start_time * 1000L : 0L;
        }
        // Live items count from the current program's start. Every other media type, and a missing
        // model or program, counts from 0, so positions are the player's clock in ms.
        com.symerex.client.rest.data.ProgramData program = model != null
                && model.mediaType == com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.LIVE
                ? model.getCurrentProgram() : null;
        return program != null ? program.start_time * 1000L : 0L;
    }

    /**
     * Builds a fresh state on each call, so no extras or actions carry over from an earlier state.
     * The speed is 1 only for PLAYING and 0 for every other state.
     */
    private void publish(int state, long positionMs) {
        // The position (epoch s) the player was asked to start at: where a live seek range may begin at the earliest.
        android.os.Bundle extras = new android.os.Bundle();
        MediaPlayerController player = session.player;
        // With no player held, 0 is stored.
        extras.putLong("INITIAL_POSITION_SECS", player != null ? player.params.startPosition : 0L);
        session.mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setExtras(extras)
                .setState(state, positionMs, state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f)
                .build());
    }
}
