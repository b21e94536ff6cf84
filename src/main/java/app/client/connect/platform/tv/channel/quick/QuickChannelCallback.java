/*
 * Reacts to metadata changes on a media controller by closing the quick channel info dialog in the
 * fragment manager it was built with, so info about an earlier item does not stay over a new one.
 */
package app.client.connect.platform.tv.channel.quick;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.fragment.app.FragmentManager;

import app.player.timeshift.PlaybackSession;

/** While the TV shell is resumed: a new item on the main session closes the quick channel info. */
public class QuickChannelCallback extends MediaControllerCompat.Callback {
    public final MediaControllerHelper helper;
    public final PlaybackSession session;
    public final FragmentManager fragmentManager;

    public QuickChannelCallback(MediaControllerHelper helper, PlaybackSession session, FragmentManager fragmentManager) {
        this.helper = helper;
        this.session = session;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        // Checks destruction first so a callback arriving after the screen is gone touches no
        // fragments; any change, even to null metadata, closes the dialog.
        if (!fragmentManager.isDestroyed() && QuickChannelHelper.isInfoShowing(fragmentManager)) {
            QuickChannelHelper.dismissInfo(fragmentManager);
        }
    }
}
