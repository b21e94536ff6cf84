/*
 * Connects the main session's controller to the shell. Every playback state goes to the status
 * callback, and every change to playing tries to offer start-over for the current live program.
 * The offer reads the session model from the global holder, not from the session passed in here.
 * It subscribes a StartOverSnackBarAction to the chosen replay type and keeps the subscription in
 * a field.
 */
package app.playback.resume;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.symerex.client.connect.tv.utils.TvSnackBar;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;
import com.symerex.client.rest.data.ProgramData;

import app.playback.policy.MediaSessionHolder;
import app.player.model.SessionModel;
import app.player.timeshift.PlaybackSession;

/**
 * Follows the main media session for the TV shell while it is started: its controller callback
 * passes the playback state on to {@link PlaybackStatusCallback}.
 */
public final class MediaSessionHandler {
    public static final String TAG = "MediaSessionHandler";

    public final Context context;
    public final PlaybackSession playbackSession;
    public final TvSnackBar snackBar;
    public final PlaybackStatusCallback statusCallback;
    public MediaControllerCompat mediaController;
    public rx.Subscription subscription;
    /** Whether the playback being started was asked for by the user (set by the playback start). */
    public boolean playbackRequested;
    /** Whether the start-over hint may still show (once per start of the shell). */
    public boolean showStartOverHint = true;
    /** Whether the start-over hint is held back. */
    public boolean hintSuppressed;

    public final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // The status callback runs for every state, null included, before the start-over
            // check.
            statusCallback.onPlaybackStateChanged(state);
            // Only a change to playing offers start-over; buffering or pausing does not.
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                offerStartOver();
            }
        }
    };

    public MediaSessionHandler(Context context, PlaybackSession playbackSession, TvSnackBar snackBar,
                               PlaybackStatusCallback statusCallback) {
        this.context = context;
        this.playbackSession = playbackSession;
        this.snackBar = snackBar;
        this.statusCallback = statusCallback;
    }

    /** A live program that can be played again plays: its replay option goes to StartOverSnackBarAction (the hint). */
    public void offerStartOver() {
        SessionModel model = MediaSessionHolder.getInstance().getSessionModel();
        // A non-live model, or a live model with no current program, gets no offer.
        ProgramData program = model != null && model.mediaType == MediaConstants.MEDIA_TYPE.LIVE ? model.getCurrentProgram() : null;
        // Without start-over options, no action is subscribed.
        if (program != null && model.startOverOptions != null) {
            // A program with start-over enabled is offered as START_OVER, and any other live
            // program as CATCHUP. just() emits that single value during subscribe.
            subscription = rx.Observable.just(program.is_startover_enabled ? StartOverPlaybackOptionModel.ReplayType.START_OVER
                    : StartOverPlaybackOptionModel.ReplayType.CATCHUP).subscribe(new StartOverSnackBarAction(this, model.startOverOptions, model));
        }
    }
}
