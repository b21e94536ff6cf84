/*
 * Checks, in order, that one playback may start, then emits the manifest URL the caller passed in.
 * Nothing runs until the returned Single is subscribed. The cheap local checks come first and the
 * blocking backend call comes last, and every failure reaches the subscriber as a MediaException.
 */
package com.symerex.client.connect.core.media.session.authorization;

import android.app.Activity;
import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.mediaengine.MediaException;

import app.player.media.MediaParams;
import app.player.model.SessionModel;
import rx.Single;

/**
 * Authorizes one playback before the player is created: the screen that asked must still be there,
 * the params must match the loaded model, and a manifest URL must exist. Emits the manifest URL.
 */
public class SessionPlaybackAuthorizer {
    public final Context context;
    public final Activity activity;
    public final AuthController authController;

    public SessionPlaybackAuthorizer(Context context, Activity activity, AuthController authController) {
        this.context = context;
        this.activity = activity;
        this.authController = authController;
    }

    /**
     * Asks the backend's playback authorization with the sign-in token (a live stream is authorized for
     * its channel); a refusal (401 signed out, 412 stream limit, 409 same IP) becomes a MediaException with its HTTP code.
     */
    private void authorizeWithService(SessionModel model, MediaParams params) throws MediaException {
        // For live media the channel of the model's current item is authorized, falling back to
        // the content id when the item or its channel is missing. For example, LIVE params with
        // contentId "p1" on channel "c7" send "c7".
        String id = params.mediaType == MediaConstants.MEDIA_TYPE.LIVE && model.currentPlayingItem != null
                && model.currentPlayingItem.channel != null ? model.currentPlayingItem.channel.id : params.contentId;
        try {
            // Blocks the calling thread until the backend answers. The emitted value is discarded,
            // because only success or an error matters.
            com.symerex.client.connect.core.AppManager.getModels().restConnector.getCoreServices()
                    .authorizePlayback(authController.getAccessToken(), params.mediaType.name(), id).toBlocking().value();
        } catch (RuntimeException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            // The HTTP error may arrive wrapped or bare, so the cause is checked first and the
            // exception itself second. Any other failure gets code 0.
            long code = cause instanceof retrofit2.HttpException ? ((retrofit2.HttpException) cause).code()
                    : e instanceof retrofit2.HttpException ? ((retrofit2.HttpException) e).code() : 0L;
            // initCause returns a Throwable, hence the cast back to MediaException before
            // throwing.
            throw (MediaException) new MediaException("playback not authorized for " + params.contentId + ": " + cause, code).initCause(cause);
        }
    }

    public Single<String> authorizePlaybackSingle(SessionModel model, MediaParams params, String manifestUrl,
                                                  MediaControllerCompat controller) {
        return Single.fromCallable(() -> {
            // Checked first so a closing screen never triggers the network call; a null activity
            // counts as gone.
            if (activity == null || activity.isFinishing()) {
                throw new MediaException("playback screen is gone");
            }
            MediaConstants.MEDIA_TYPE type = model.mediaType;
            if (type != params.mediaType) {
                throw new MediaException("params for " + params.mediaType + " do not match a " + type + " session");
            }
            if (manifestUrl == null || manifestUrl.isEmpty()) {
                throw new MediaException("no manifest URL for " + params.contentId);
            }
            authorizeWithService(model, params);
            return manifestUrl;
        });
    }
}
