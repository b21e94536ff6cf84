/*
 * Leaves playback whenever the out-of-home alert is dismissed, by any means, through the
 * fragment's exitPlayback.
 */
package app.ui.playback2;

import android.content.DialogInterface;

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

/** The out-of-home alert closed: the phone player is left. */
public final class OutOfHomeDismissAction implements DialogInterface.OnDismissListener {
    public final MobilePlaybackFragment fragment;

    public OutOfHomeDismissAction(MobilePlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.exitPlayback();
    }
}
