package app.player.timeshift;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import app.playback.policy.ClosedCaptionManager;

/** Player controls beyond the standard transport controls: turning captions on and off. */
public final class MediaControlsHelper {
    public static final String ACTION_CAPTIONS = "captions";

    private MediaControlsHelper() {
    }

    public static void setCaptionsEnabled(MediaControllerCompat controller, boolean enabled) {
        ClosedCaptionManager.INSTANCE.setEnabled(enabled);
        if (controller != null) {
            Bundle args = new Bundle();
            args.putBoolean("enabled", enabled);
            controller.getTransportControls().sendCustomAction(ACTION_CAPTIONS, args);
        }
    }
}
