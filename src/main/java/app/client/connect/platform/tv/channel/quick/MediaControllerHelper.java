/*
 * Plain holder pairing a media controller with its callback; both stay null until a caller assigns
 * them.
 */
package app.client.connect.platform.tv.channel.quick;

import android.support.v4.media.session.MediaControllerCompat;

/** The TV shell's media controller for quick channel info, made on resume with its callback. */
public class MediaControllerHelper {
    public static final String TAG = "MediaControllerHelper";

    public MediaControllerCompat mediaController;
    public QuickChannelCallback callback;
}
