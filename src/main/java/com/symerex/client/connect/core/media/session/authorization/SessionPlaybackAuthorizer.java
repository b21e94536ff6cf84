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

    public Single<String> authorizePlaybackSingle(SessionModel model, MediaParams params, String manifestUrl,
                                                  MediaControllerCompat controller) {
        return Single.fromCallable(() -> {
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
            return manifestUrl;
        });
    }
}
