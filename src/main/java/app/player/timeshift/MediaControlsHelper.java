/*
 * Static helpers that send custom actions through a media controller's transport controls, each
 * with a Bundle holding one boolean under the key enabled. A null controller makes each call do
 * nothing, except that the caption setting is still stored locally.
 */
package app.player.timeshift;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import app.playback.policy.ClosedCaptionManager;

/** Player controls beyond the standard transport controls: turning captions on and off. */
public final class MediaControlsHelper {
    /**
     * These strings are the action names passed to sendCustomAction, so a receiver has to match
     * these exact values.
     */
    public static final String ACTION_CAPTIONS = "captions";
    public static final String ACTION_PROGRESS_UPDATES = "progress_updates";
    public static final String ACTION_CONTROLS = "controls_enabled";

    private MediaControlsHelper() {
    }

    /**
     * The closed caption manager is updated first and whatever the controller is, so the local
     * caption setting changes even when no controller is given.
     */
    public static void setCaptionsEnabled(MediaControllerCompat controller, boolean enabled) {
        ClosedCaptionManager.INSTANCE.setEnabled(enabled);
        if (controller != null) {
            Bundle args = new Bundle();
            args.putBoolean("enabled", enabled);
            controller.getTransportControls().sendCustomAction(ACTION_CAPTIONS, args);
        }
    }

    /** Turns the session's transport controls off while a screen (the PIN challenge) holds playback, and on again after. */
    public static void setMediaControllerEnabled(MediaControllerCompat controller, boolean enabled) {
        if (controller != null) {
            Bundle args = new Bundle();
            args.putBoolean("enabled", enabled);
            controller.getTransportControls().sendCustomAction(ACTION_CONTROLS, args);
        }
    }

    /** Turns the session's position updates off while the user drags the seek bar, and on again after. */
    public static void setProgressUpdatesEnabled(MediaControllerCompat controller, boolean enabled) {
        if (controller != null) {
            Bundle args = new Bundle();
            args.putBoolean("enabled", enabled);
            controller.getTransportControls().sendCustomAction(ACTION_PROGRESS_UPDATES, args);
        }
    }
}
